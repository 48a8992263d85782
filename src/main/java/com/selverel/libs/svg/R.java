package com.selverel.libs.svg;

// compat resources
public final class R {

	public static final class string {
		public static final int app_name = 0x7F06011C;
		public static final int has_crashed=0x7F060169;
        public static final int image_resized_msg=0x7F06016C;
        public static final int internet_error=0x7F06016E;
        public static final int select_picture=0x7F0601A1;
        public static final int new_photo=0x7F060186;
        public static final int lip_liner=0x7F060172;
        public static final int liner=0x7F060171;
        public static final int shadow=0x7F0601A4;
        public static final int lid=0x7F060170;
        public static final int mascara=0x7F060178;
        public static final int eyes=0x7F06015A;
        public static final int lipstick=0x7F060174;
        public static final int lips=0x7F060173;
        public static final int lower_blush=0x7F060176;
        public static final int blush=0x7F06013B;
        public static final int upper_blush=0x7F0601AC;
        public static final int highlight=0x7F06016A;
        public static final int bottom=0x7F06013C;
        public static final int crease=0x7F06014C;
        public static final int outer=0x7F06018F;
        public static final int top=0x7F0601AB;
        public static final int adjust_oval = 0x7F06012F;
        public static final int adjust_points = 0x7F060130;
        public static final int adjust_points_tip_1 = 0x7F060131;
        public static final int adjust_points_tip_2 = 0x7F060132;
        public static final int align_face = 0x7F060135;
        public static final int applying_makeup = 0x7F060138;
        public static final int camera = 0x7F06013D;
        public static final int clear = 0x7F060140;
        public static final int compare = 0x7F060142;
        public static final int definition = 0x7F06014E;
        public static final int face = 0x7F06015B;
        public static final int finalize = 0x7F06015F;
        public static final int finish_adjusting = 0x7F060160;
        public static final int finish_aligning = 0x7F060161;
        public static final int finish_aligning_face = 0x7F060162;
        public static final int finish_aligning_points = 0x7F060163;
        public static final int glamour = 0x7F060166;
        public static final int glitter = 0x7F060167;
        public static final int gloss = 0x7F060168;
        public static final int intensity = 0x7F06016D;
        public static final int loading = 0x7F060175;
        public static final int makeup_error = 0x7F060177;
        public static final int natural = 0x7F060184;
        public static final int newText = 0x7F060185;
        public static final int no = 0x7F060187;
        public static final int ok = 0x7F06018D;
        public static final int picture_error = 0x7F060192;
        public static final int please_adjust_points = 0x7F060193;
        public static final int please_align_face = 0x7F060194;
        public static final int products = 0x7F060197;
        public static final int rotate_90 = 0x7F06019A;
        public static final int save = 0x7F06019B;
        public static final int select = 0x7F06019F;
        public static final int take_picture_fail = 0x7F0601A9;
        public static final int warning = 0x7F0601AE;
        
        public static final int all = 0x7f060136;
        public static final int apple = 0x7f060137;
        public static final int dialog_exit_app_message = 0x7f06014f;
        public static final int saved_to_disk = 0x7f06019e;
        public static final int select_new_photo_question = 0x7f0601a0;
        public static final int use_model_photo = 0x7f0601ad;
        public static final int yes = 0x7f0601af;
        public static final int no_makeup = 0x7f06018a;
        public static final int foundation = 0x7f060164;		
		public static final int mouth_closed = 0x7f060183;
        public static final int cancel = 0x7f06013e;            
        public static final int contact_you = 0x7f06014b;    
        public static final int default_models = 0x7f06014d;        
        public static final int feedback_for = 0x7f06015d;
        public static final int feedback_or_suggestions = 0x7f06015e;
        public static final int products_used = 0x7f060198;
        public static final int send_feedback = 0x7f0601a2;
        public static final int image_posted_to_facebook = 0x7f06016b;
        public static final int thank_feedback = 0x7f0601aa;    
        public static final int save_private_model = 0x7f06019d;
        public static final int private_models = 0x7f060195;
        public static final int no_profile_pics = 0x7f06018c;
        public static final int no_internet = 0x7f060189;
        public static final int save_priv_model_question = 0x7f06019c;
        public static final int album = 0x7f060134;
        public static final int no_albums = 0x7f060188;         
        public static final int pick_a_friend = 0x7f060190;            
        public static final int email = 0x7f060159;
        public static final int send_mail = 0x7f0601a3;
        public static final int fantasy = 0x7f06015c;
        public static final int no_products_selected = 0x7f06018b;
        public static final int pick_a_language = 0x7f060191;
		public static final int change_language = 0x7f06013f;
		public static final int later = 0x7f06016f;
		
        
        public static final int dialog_rate_title = 0x7f060158;
        public static final int dialog_rate_message = 0x7f060155;
        public static final int dialog_exit_app_yes = 0x7f060151;        
        public static final int dialog_exit_app_no = 0x7f060150;         
        public static final int dialog_rate_now = 0x7f060157;        
        public static final int dialog_rate_later = 0x7f060154;        
        public static final int dialog_rate_never = 0x7f060156; 
        public static final int on_android = 0x7f06018e;         
        public static final int before = 0x7f06013a;
        public static final int after = 0x7f060133;
        
        
        
	}
	public static final class id {
		public static final int data = 0x7f0c0004;
	}
}
