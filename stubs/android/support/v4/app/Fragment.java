// Stand-in for the support library's Fragment (not on the class path; Jetifier maps it to AndroidX in a
// Gradle build). facebook-login 5.15.3 names it in overloads of LoginManager.logInWithReadPermissions,
// so javac needs the type to pick the Activity overload that FacebookLoginProvider calls. Nothing
// creates it.
package android.support.v4.app;

public class Fragment {
}
