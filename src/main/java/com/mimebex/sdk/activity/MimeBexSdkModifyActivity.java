/*
 * Screen for changing an account password, with old, new and confirm fields, a clear button for
 * each field and a submit button. On submit, validateInput trims the three fields into the shared
 * value fields and shows a toast for the first rule that fails. If every rule passes, submitChange
 * turns on the wait screen and calls AccountRequest.modifyPassword on a new thread. That thread
 * reports its outcome to ModifyHandler as a message code, and the handler turns off the wait
 * screen, shows a toast, or closes the activity on success. onCreate has to run init before
 * bindListeners, because the listeners use the views that init looks up.
 */
package com.mimebex.sdk.activity;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.mimebex.sdk.base.Exception.MimeBexSdkDataErrorException;
import com.mimebex.sdk.base.Exception.MimeBexSdkException;
import com.mimebex.sdk.base.request.AccountRequest;
import com.mimebex.sdk.base.utils.ResourceUtils;

import java.lang.ref.WeakReference;

public class MimeBexSdkModifyActivity extends MimeBexSdkBaseActivity {
    public static final String TAG = MimeBexSdkModifyActivity.class.getName();

    EditText oldPassword, newPassword, confirmPassword;
    LinearLayout oldPasswordClear, newPasswordClear, confirmPasswordClear;
    TextView oldPasswordClearIcon, newPasswordClearIcon, confirmPasswordClearIcon;
    TextView submitButton;

    /**
     * Written by validateInput on the UI thread and then read by the worker thread in
     * submitChange. They start as empty strings, so they are not null before the first submit.
     */
    String oldPasswordValue = "", newPasswordValue = "", confirmPasswordValue = "";
    /**
     * Created in onCreate with no looper argument, so it is bound to the UI thread's looper and
     * the worker thread's messages are handled there.
     */
    public ModifyHandler messageHandler = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout, the views, the strings and the drawables are all looked up by name through
        // ResourceUtils.getResourceId, not through generated resource constants.
        this.setContentView(ResourceUtils.getResourceId("layout", "mimebex_modify"));
        messageHandler = new ModifyHandler(this);
        this.initHead(true, null, false,getResources().getString(ResourceUtils.getResourceId("string", "mimebex_pcenter_notice_3")));
        this.init();
        this.bindListeners();
        // Starts with the wait screen off. submitChange turns it on, and every handler branch
        // except the success toast turns it off again.
        this.setWaitScreen(false);
    }

    private void init() {
        this.oldPassword = (EditText) this.findViewById(ResourceUtils.getResourceId("id", "mimebex_modify_oldpw"));
        this.newPassword = (EditText) this.findViewById(ResourceUtils.getResourceId("id", "mimebex_modify_newpw"));
        this.confirmPassword = (EditText) this.findViewById(ResourceUtils.getResourceId("id", "mimebex_modify_newrepw"));
        this.oldPasswordClear = (LinearLayout) this.findViewById(ResourceUtils.getResourceId("id", "mimebex_modify_oldpw_clean"));
        this.newPasswordClear = (LinearLayout) this.findViewById(ResourceUtils.getResourceId("id", "mimebex_modify_newpw_clean"));
        this.confirmPasswordClear = (LinearLayout) this.findViewById(ResourceUtils.getResourceId("id", "mimebex_modify_newrepw_clean"));
        this.oldPasswordClearIcon = (TextView) this.findViewById(ResourceUtils.getResourceId("id", "mimebex_modify_oldpw_clean_img"));
        this.newPasswordClearIcon = (TextView) this.findViewById(ResourceUtils.getResourceId("id", "mimebex_modify_newpw_clean_img"));
        this.confirmPasswordClearIcon = (TextView) this.findViewById(ResourceUtils.getResourceId("id", "mimebex_modify_newrepw_clean_img"));
        this.submitButton = (TextView) this.findViewById(ResourceUtils.getResourceId("id", "mimebex_modify_submit"));
    }

    private void bindListeners() {
        this.oldPassword.addTextChangedListener(new TextWatcher() {
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }
            // The clear button is shown only while the field has text. INVISIBLE, unlike GONE,
            // keeps its layout space, so the field does not shift as it toggles. The blue icon
            // background is set again on every non-empty edit.
            public void afterTextChanged(Editable s) {
                if (s.length() > 0) {
                    oldPasswordClear.setVisibility(View.VISIBLE);
                    oldPasswordClearIcon
                            .setBackgroundResource(ResourceUtils.getResourceId("drawable", "mimebex_common_input_bg_clean_blue"));
                } else {
                    oldPasswordClear.setVisibility(View.INVISIBLE);
                }
            }
        });
        // Setting empty text fires the watcher above, which hides this clear button again because
        // the length is now 0.
        this.oldPasswordClear.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                oldPassword.setText("");
            }
        });

        this.newPassword.addTextChangedListener(new TextWatcher() {
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }
            public void afterTextChanged(Editable s) {
                if (s.length() > 0) {
                    newPasswordClear.setVisibility(View.VISIBLE);
                    newPasswordClearIcon
                            .setBackgroundResource(ResourceUtils.getResourceId("drawable", "mimebex_common_input_bg_clean_blue"));
                } else {
                    newPasswordClear.setVisibility(View.INVISIBLE);
                }
            }
        });
        this.newPasswordClear.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                newPassword.setText("");
            }
        });
        this.confirmPassword.addTextChangedListener(new TextWatcher() {
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }
            public void afterTextChanged(Editable s) {
                if (s.length() > 0) {
                    confirmPasswordClear.setVisibility(View.VISIBLE);
                    confirmPasswordClearIcon
                            .setBackgroundResource(ResourceUtils.getResourceId("drawable", "mimebex_common_input_bg_clean_blue"));
                } else {
                    confirmPasswordClear.setVisibility(View.INVISIBLE);
                }
            }
        });
        this.confirmPasswordClear.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                confirmPassword.setText("");
            }
        });
        // The request is sent only when validateInput passes, and validateInput has already stored
        // the trimmed values that submitChange sends.
        this.submitButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                if (validateInput()) {
                    submitChange();
                }
            }
        });
    }

    /**
     * Checks run in a fixed order and only the first failure is shown. For example, old "abc" with
     * new "12345" fails the length check (5 < 6), so the confirm field is never compared. The new
     * password must be 6 to 20 characters after trimming, so "  pass12  " counts as 6.
     */
    private boolean validateInput() {
        boolean ok = false;
        oldPasswordValue = oldPassword.getText().toString().trim();
        newPasswordValue = newPassword.getText().toString().trim();
        confirmPasswordValue = confirmPassword.getText().toString().trim();
        if (TextUtils.isEmpty(oldPasswordValue)) {
            ResourceUtils
                    .showToast(this, this.getResources().getString(ResourceUtils.getResourceId("string", "mimebex_modify_4")));
        } else if (TextUtils.isEmpty(newPasswordValue)) {
            ResourceUtils
                    .showToast(this, this.getResources().getString(ResourceUtils.getResourceId("string", "mimebex_modify_5")));
        } else if (newPasswordValue.length() < 6 || newPasswordValue.length() > 20) {
            ResourceUtils
                    .showToast(this, this.getResources().getString(ResourceUtils.getResourceId("string", "mimebex_login_password_notice_error")));
        } else if(ResourceUtils.isValidPassword(newPasswordValue)==false) {
            ResourceUtils
                    .showToast(this, this.getResources().getString(ResourceUtils.getResourceId("string", "mimebex_login_password_notice_error2")));
        } else if (!newPasswordValue.equals(confirmPasswordValue)) {
            ResourceUtils
                    .showToast(this, this.getResources().getString(ResourceUtils.getResourceId("string", "mimebex_modify_6")));
        } else {
            ok = true;
        }
        return ok;
    }

    /**
     * The network call runs off the UI thread. Results reach the UI only through messageHandler,
     * so views are touched only by the handler.
     */
    private void submitChange() {
        this.setWaitScreen(true);
        new Thread(new Runnable() {
            public void run() {
                try {
                    // objects[0] is unboxed as the success flag. On failure, objects[1] is unboxed
                    // as an int error code, and a null or other type there would throw at the
                    // cast.
                    Object[] objects = AccountRequest.getInstance().
                            modifyPassword(oldPasswordValue, newPasswordValue, confirmPasswordValue);
                    if ((boolean) objects[0]) {
                        messageHandler.sendEmptyMessage(0);
                    } else {
                        // what 2 carries the server's error code in arg1, so the handler can
                        // choose a message for it.
                        Message msg = new Message();
                        msg.what = 2;
                        msg.arg1 = (int) objects[1];
                        messageHandler.sendMessage(msg);
                    }
                } catch (MimeBexSdkException e) {
                    messageHandler.sendEmptyMessage(5);
                } catch (MimeBexSdkDataErrorException e) {
                    messageHandler.sendEmptyMessage(3);
                }
            }
        }).start();
    }

    // Messages: 0 request succeeded, 1 show success and close, 2 server error code in arg1,
    // 3 data error, 5 request failed
    static class ModifyHandler extends Handler {
        /**
         * Weak, so pending messages do not keep a finished activity alive. If the activity has
         * been collected, handleMessage ignores the message.
         */
        private WeakReference<MimeBexSdkModifyActivity> mOuter;

        public ModifyHandler(MimeBexSdkModifyActivity outer) {
            mOuter = new WeakReference<MimeBexSdkModifyActivity>(outer);
        }

        @Override
        public void handleMessage(Message msg) {
            MimeBexSdkModifyActivity outer = mOuter.get();
            if (outer != null) {
                switch (msg.what) {
                    // Success is handled in two steps: code 0 turns off the wait screen and queues
                    // code 1, and code 1 then shows the success toast and finishes on a later pass
                    // of the queue.
                    case 0:
                        outer.setWaitScreen(false);
                        outer.messageHandler.sendEmptyMessage(1);
                        break;
                    case 2:

                        // Code -4 gets its own message. Any other code is appended after two
                        // spaces to a generic error text, so -7 shows that text followed by "
                        // -7".
                        if (msg.arg1 == -4) {
                            ResourceUtils
                                    .showToast(outer, outer.getResources().getString(
                                            ResourceUtils.getResourceId("string", "mimebex_modify_8")));
                        } else {
                            ResourceUtils.showToast(outer, outer.getResources().getString(
                                    ResourceUtils.getResourceId("string", "mimebex_common_errorcode_negative_999"))
                                    + "  " + msg.arg1);
                        }
                        outer.setWaitScreen(false);
                        break;
                    case 1:
                        ResourceUtils.showToast(outer,
                                outer.getResources().getString(ResourceUtils.getResourceId("string", "mimebex_modify_7")));
                        // Closing the activity drops the user back to whatever screen started it,
                        // and nothing is returned with setResult.
                        outer.finish();
                        break;
                    // Data errors and request failures each show their own fixed toast with no
                    // code, and the user stays on the screen to try again.
                    case 3:
                        outer.setWaitScreen(false);
                        ResourceUtils.showToast(outer,
                                outer.getResources().getString(ResourceUtils.getResourceId("string", "mimebex_error_exception")));
                        break;
                    case 5:
                        outer.setWaitScreen(false);
                        ResourceUtils.showToast(outer, outer.getResources().getString(
                                ResourceUtils.getResourceId("string", "mimebex_login_notice_autologin_exception")));
                        break;
                }
            }
        }
    }
}
