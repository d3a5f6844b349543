/*
 * Shows an HTML in-app message in a WebView and turns every link the page tries to open into
 * message tracking. Close URLs report a dismiss, and action URLs run app actions and report a
 * click. Other URLs go either to an event tracker as an "open" event or out to an external viewer.
 * The WebView never follows a link itself, because its client claims every navigation.
 */
package app.inapp.view;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebResourceRequest;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import org.json.JSONException;
import org.json.JSONObject;

import config.RemoteConfig;
import core.AppActions;
import core.Logger;
import util.AppSettings;
import util.MessageHelper;
import util.ViewUtils;

public class HtmlMessageView extends BaseMessageView {
    private static final String TAG = HtmlMessageView.class.getSimpleName();

    public HtmlMessageView(Context context, InAppMessage message) {
        super(context, message);
    }


    /**
     * Only the sign of the configured size matters: any positive value, e.g. 300, becomes
     * MATCH_PARENT, while zero or below becomes WRAP_CONTENT. If getSize hands back the passed
     * default of MATCH_PARENT (-1), that also ends as WRAP_CONTENT.
     */
    private int resolveSize(final InAppMessage bean, String sizeKey) {
        int sz = MessageHelper.getSize(getContext(), bean, sizeKey, ViewGroup.LayoutParams.MATCH_PARENT);
        if (sz <= 0) {
            sz = ViewGroup.LayoutParams.WRAP_CONTENT;
        } else {
            sz = ViewGroup.LayoutParams.MATCH_PARENT;
        }
        return sz;
    }

    @Override
    public View createView(final InAppMessage bean) {
        String html = bean.getString("html");
        // An empty or missing html string yields null instead of a view.
        if (!TextUtils.isEmpty(html)) {

            WebView wv = new WebView(getContext());
            RemoteConfig ac = AppSettings.getConfig(getContext());
            // JavaScript stays off unless remote config exists and enables it.
            if (ac != null && ac.isJavaScriptEnabled()) {
                WebSettings settings = wv.getSettings();
                settings.setJavaScriptEnabled(true);
            }
            wv.setWebViewClient(new UrlOverrideClient());

            // Base64 encoding keeps loadData from reading characters such as '#' or '%' in the
            // markup as URL syntax.
            String loadhtml = ViewUtils.toBase64(html);

            wv.loadData(loadhtml, "text/html; charset=UTF-8", "base64");
            int sizeW = resolveSize(bean, "width");
            int sizeH = resolveSize(bean, "height");
            ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(sizeW, sizeH);
            wv.setLayoutParams(params);
            return wv;
        }
        return null;
    }

    private void handleUrl(Uri uri) {

        if (MessageHelper.isCloseUrl(uri)) {
            sendUrlDismiss(uri);
        } else if (MessageHelper.isActionUrl(uri)) {
            sendUrlClick(uri);
        } else {
            // When a tracker exists, the URL is only recorded: once as an "open" event carrying
            // android_link and once as a message click carrying clk_url. No external viewer is
            // launched on this path.
            EventTracker tracker = Trackers.getTracker();
            if (tracker != null) {
                String urlStr = uri.toString();
                JSONObject msgMeta = createClickMeta(null);
                try {
                    if (!TextUtils.isEmpty(urlStr)) {
                        msgMeta.putOpt("clk_url", urlStr);
                    }
                } catch (JSONException e) {
                    // ignored
                }
                JSONObject deepMeta = new JSONObject();
                try {
                    deepMeta.put("android_link", urlStr);
                } catch (JSONException e) {
                   //ignored
                }
                tracker.track("open", deepMeta);
                trackClick(getInAppMessage(), msgMeta);
            } else {
                openUrlInBrowser(uri);
            }
        }
    }

    private void sendUrlDismiss(Uri uri) {
        // A null uri becomes an empty string before validation; when validation fails,
        // trackDismiss gets null metadata instead of an object.
        String urlStr = (uri != null ? uri.toString() : "");
        JSONObject msgMeta = null;
        if (MessageHelper.isValidUrl(urlStr)) {
            msgMeta = new JSONObject();
            try {
                msgMeta.put("clk_url", urlStr);
            } catch (JSONException e) {
                // ignored
            }
        }
        trackDismiss(getInAppMessage(), msgMeta);
    }

    private void sendUrlClick(Uri uri) {
        // App actions run before the click is tracked.
        AppActions.handle(getContext());
        JSONObject msgMeta = createClickMeta(null);
        if (uri != null) {
            try {
                String urlStr = uri.toString();
                if (!TextUtils.isEmpty(urlStr)) {
                    msgMeta.putOpt("clk_url", urlStr);
                }
            } catch (Exception ex) {
                // ignored
            }
        }
        trackClick(getInAppMessage(), msgMeta);
    }

    private void openUrlInBrowser(Uri uri) {
        if (MessageHelper.isCloseUrl(uri)) {
            sendUrlDismiss(uri);
        } else if (MessageHelper.isActionUrl(uri)) {
            sendUrlClick(uri);
        } else {
            // A failed launch, for example when no app handles the URI, is only logged; the click
            // below is tracked either way.
            try {
                Intent intent = new Intent(Intent.ACTION_VIEW);
                intent.setData(uri);
                getContext().startActivity(intent);
            } catch (Exception ex) {
                Logger.error(TAG, ex);
            }
            JSONObject msgMeta = createClickMeta(null);
            try {
                String urlStr = uri.toString();
                if (!TextUtils.isEmpty(urlStr)) {
                    msgMeta.putOpt("clk_url", urlStr);
                }
            } catch (JSONException ex) {
                // ignored
            }
            trackClick(getInAppMessage(), msgMeta);
        }
    }

    /**
     * Both overloads, the string one and the request one, route the URL through handleUrl, and
     * returning true stops the WebView from loading it. Any exception falls back to tracking a
     * click with no URL.
     */
    private class UrlOverrideClient extends WebViewClient {

        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {

            try {
                Uri uri = Uri.parse(url);
                handleUrl(uri);
            } catch (Exception ex) {
                trackClick(getInAppMessage(), createClickMeta(null));
            }
            return true;
        }

        @Override
        public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {

            try {
                Uri uri = request.getUrl();
                handleUrl(uri);
            } catch (Exception ex) {
                trackClick(getInAppMessage(), createClickMeta(null));
            }
            return true;
        }
    }
}
