// Stand-in for the Facebook SDK (not served here): only what the SDK calls.
package com.facebook.share.widget;

import android.app.Activity;
import android.content.Intent;

import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.share.Sharer;
import com.facebook.share.model.ShareLinkContent;

/**
 * Starts the Facebook share screen for a result. A result carrying EXTRA_POST_ID was shared,
 * RESULT_CANCELED was cancelled, anything else failed.
 */
public class ShareDialog {
    public static final String ACTION_SHARE = "com.facebook.SHARE";
    public static final String EXTRA_POST_ID = "post_id";
    public static final int REQUEST_CODE = 64207;
    private final Activity activity;

    /**
     * Facebook's ShareDialog.Mode also has FEED, which this stub does not offer.
     */
    public enum Mode { AUTOMATIC, NATIVE, WEB }

    public ShareDialog(Activity activity) {
        this.activity = activity;
    }

    public void show(ShareLinkContent content, Mode mode) {
        Intent intent = new Intent(ACTION_SHARE);
        intent.putExtra("url", String.valueOf(content.getContentUrl()));
        intent.putExtra("mode", mode.name());
        activity.startActivityForResult(intent, REQUEST_CODE);
    }

    public void registerCallback(CallbackManager callbackManager, final FacebookCallback<Sharer.Result> callback) {
        callbackManager.registerCallback(REQUEST_CODE, new CallbackManager.Callback() {
            @Override
            public void onActivityResult(int resultCode, Intent data) {
                String postId = data == null ? null : data.getStringExtra(EXTRA_POST_ID);
                if (resultCode == Activity.RESULT_CANCELED) {
                    callback.onCancel();
                } else if (postId != null) {
                    callback.onSuccess(new Sharer.Result(postId));
                } else {
                    callback.onError(new FacebookException("share failed"));
                }
            }
        });
    }
}
