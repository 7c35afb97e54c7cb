// Stands in for AppAuth's browser descriptor (net.openid.appauth.browser.BrowserDescriptor).
package browser;

public class BrowserInfo {

    /** Package of the chosen browser; null when none was found (the authorization activity then does the browser's part). */
    public String packageName;

    public Boolean useCustomTab;

    public BrowserInfo(String packageName, Boolean useCustomTab) {
        this.packageName = packageName;
        this.useCustomTab = useCustomTab;
    }

    @Override
    public String toString() {
        return "BrowserInfo{" + packageName + ", customTab=" + useCustomTab + "}";
    }
}
