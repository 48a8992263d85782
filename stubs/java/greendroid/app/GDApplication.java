// Stand-in for greendroid's GDApplication (the library is not served): a plain Application base
// class. It adds none of greendroid's own services, which the app never calls.
package greendroid.app;

import android.app.Application;

public class GDApplication extends Application {
}
