/*
 * Inflates a purchase-choice layout into itself, sets the book font on its two text views, and
 * wires four image choices to their own click listeners. Each listener reads the matching link
 * string held here and passes it to the delegate, so the host decides how a chosen link is opened.
 */
package com.selverel.myshadecore.widget.product;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.selverel.myshadecore.R;
import com.selverel.myshadecore.helper.FontLoader;

public class BuyGatewayLayout extends RelativeLayout {

    public interface BuyGatewayDelegate {
        void onLinkSelected(String url);
    }
    /**
     * Package-private so the link click listeners can reach it. While it is null, taps on the
     * choices do nothing.
     */
    BuyGatewayDelegate delegate;
    public void setBuyGatewayDelegate(BuyGatewayDelegate delegate) { this.delegate = delegate;}

    /**
     * Field initializers run after super() returns and before setupViews, so getContext() already
     * works here and the links exist before any click. The four strings come from resources and
     * map in order to choice1 through choice4.
     */
    String firstLink = getContext().getString (R.string.buy_gateway_link1);
    String secondLink = getContext().getString (R.string.buy_gateway_link2);
    String thirdLink = getContext().getString (R.string.buy_gateway_link3);
    String fourthLink = getContext().getString (R.string.buy_gateway_link4);

    public BuyGatewayLayout(Context context) {
        super(context);
        setupViews();
    }

    public BuyGatewayLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        setupViews();
    }

    public BuyGatewayLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        setupViews();
    }

    private void setupViews() {
        // Attaches the inflated children to this view, so the findViewById calls below find them.
        LayoutInflater.from(getContext()).inflate(R.layout.layout_buy_gateway, this);
        TextView textView = (TextView) findViewById(R.id.buy_gateway_top_text);
        textView.setTypeface(FontLoader.getBookFont());
        textView = (TextView) findViewById(R.id.buy_gateway_bottom_text);
        textView.setTypeface(FontLoader.getBookFont());

        ImageView imageView = (ImageView) findViewById(R.id.buy_gateway_choice1);
        imageView.setOnClickListener(new FirstLinkClickListener(this));
        imageView = (ImageView) findViewById(R.id.buy_gateway_choice2);
        imageView.setOnClickListener(new SecondLinkClickListener(this));
        imageView = (ImageView) findViewById(R.id.buy_gateway_choice3);
        imageView.setOnClickListener(new ThirdLinkClickListener(this));
        imageView = (ImageView) findViewById(R.id.buy_gateway_choice4);
        imageView.setOnClickListener(new FourthLinkClickListener(this));
    }
}
