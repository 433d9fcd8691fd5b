/*
 * Login screen. A login, with account and password or with a Facebook token, runs on a background
 * thread and reports to myHandler. Its LoginHandler turns each message code into a toast or a
 * finished login. The names of accounts that have logged in are kept in a local member table and
 * listed, so a tap fills the account field. A login stores the user, closes the screen and calls
 * the game's reloadGame with it, while back calls reloadGame with null.
 */
package com.mimebex.sdk.activity;

import android.database.Cursor;
import android.content.ContentValues;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListView;

import com.facebook.FacebookException;
import com.facebook.login.LoginResult;
import com.mimebex.sdk.MimeBexPlatform;
import com.mimebex.sdk.activity.platform.FacebookLogin;
import com.mimebex.sdk.base.Exception.MimeBexSdkDataErrorException;
import com.mimebex.sdk.base.Exception.MimeBexSdkException;
import com.mimebex.sdk.base.database.DatabaseAdapter;
import com.mimebex.sdk.base.entity.MemberBaseInfo;
import com.mimebex.sdk.base.entity.UserInfo;
import com.mimebex.sdk.base.list.MemberListAdapter;
import com.mimebex.sdk.base.request.AccountRequest;
import com.mimebex.sdk.base.utils.RequestQueueHolder;
import com.mimebex.sdk.base.utils.ResourceUtils;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

/**
 * The SDK's login screen: account and password against the account server, and the accounts
 * saved on this device. The result goes to the game's reloadGame: the user, or null when the
 * screen is closed without a login.
 */
public class MimeBexSdkLoginActivity extends MimeBexSdkBaseActivity {
    /**
     * A single column holds the account name as the primary key, so the same name cannot be stored
     * twice.
     */
    static final String[] CREATE_STATEMENTS = {"CREATE TABLE IF NOT EXISTS member (memberName TEXT PRIMARY KEY)"};
    /**
     * An upgrade drops the table, and the saved names with it.
     */
    static final String[] UPGRADE_STATEMENTS = {"DROP TABLE IF EXISTS member"};

    EditText accountText, passwordText;
    List<MemberBaseInfo> members = new ArrayList<MemberBaseInfo>();
    MemberListAdapter memberAdapter;
    DatabaseAdapter database;
    FacebookLogin facebookLogin;
    // Messages: 0 logged in (obj UserInfo), 2 server error code in arg1, 3 data error,
    // 5 request failed, 100 delete the saved account in obj
    public Handler myHandler = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(ResourceUtils.getResourceId("layout", "mimebex_login"));
        // LoginHandler holds the activity weakly, so a pending message does not keep a closed
        // screen alive.
        myHandler = new LoginHandler(this);
        // The header's back goes through cancel, so the game is told about the abandoned login.
        initHead(true, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                cancel();
            }
        }, false, getString(ResourceUtils.getResourceId("string", "mimebex_login_title")));
        accountText = (EditText) findViewById(ResourceUtils.getResourceId("id", "mimebex_login_account"));
        passwordText = (EditText) findViewById(ResourceUtils.getResourceId("id", "mimebex_login_password"));

        database = new DatabaseAdapter(this, CREATE_STATEMENTS, UPGRADE_STATEMENTS).open();
        // Reads every saved name, with no selection.
        Cursor cursor = database.query("member", new String[]{"memberName"}, null, null);
        // The cursor comes back on its first row.
        if (cursor.getCount() > 0) {
            do {
                // Column 0 is memberName, the only column requested.
                members.add(new MemberBaseInfo(cursor.getString(0)));
            } while (cursor.moveToNext());
        }
        cursor.close();
        memberAdapter = new MemberListAdapter(this, members, 1, null);
        ListView memberList = (ListView) findViewById(ResourceUtils.getResourceId("id", "mimebex_login_userlist"));
        memberList.setAdapter(memberAdapter);
        memberList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Fills in only the account name; the password is cleared and focused, ready for
                // typing.
                accountText.setText(members.get(position).memberName);
                passwordText.setText("");
                passwordText.requestFocus();
            }
        });

        findViewById(ResourceUtils.getResourceId("id", "mimebex_login_submit")).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The account is trimmed but the password is not, so spaces in a password count.
                login(accountText.getText().toString().trim(), passwordText.getText().toString(), null);
            }
        });

        facebookLogin = new FacebookLogin(this);
        facebookLogin.setLoginListener(new FacebookLogin.LoginListener() {
            @Override
            public void onCancel() {
            }

            @Override
            public void onError(FacebookException exception) {
                // A Facebook cancel leaves the screen open, while an error shows a toast.
                showMessage("mimebex_facebook_error", "");
            }

            @Override
            public void onSuccess(LoginResult loginResult) {
                // A null account and password select the Facebook path in login.
                login(null, null, loginResult.getAccessToken().getToken());
            }
        });
        findViewById(ResourceUtils.getResourceId("id", "mimebex_login_facebook")).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                facebookLogin.loginWithReadPermissions(MimeBexSdkLoginActivity.this);
            }
        });
    }

    /**
     * With account and password, or with a Facebook access token when that is set.
     */
    private void login(final String username, final String password, final String facebookToken) {
        setWaitScreen(true);
        new Thread(new Runnable() {
            public void run() {
                try {
                    // result[0] is the success flag. result[1] is the UserInfo on success and an
                    // int error code otherwise.
                    Object[] result = facebookToken != null ? AccountRequest.getInstance().loginFacebook(facebookToken)
                            : AccountRequest.getInstance().login(username, password);
                    if ((boolean) result[0]) {
                        // Messages carry the result to the UI thread, where LoginHandler acts on
                        // it.
                        myHandler.obtainMessage(0, result[1]).sendToTarget();
                    } else {
                        myHandler.obtainMessage(2, (int) result[1], 0).sendToTarget();
                    }
                } catch (MimeBexSdkException e) {
                    // The two exception types map to different codes: 5 for a failed request and 3
                    // for bad data.
                    myHandler.sendEmptyMessage(5);
                } catch (MimeBexSdkDataErrorException e) {
                    myHandler.sendEmptyMessage(3);
                }
            }
        }).start();
    }

    void loggedIn(UserInfo user) {
        // Scans the saved names linearly. A new name is inserted into the table but not into
        // members, since the screen closes anyway.
        boolean saved = false;
        for (MemberBaseInfo member : members) {
            saved |= member.memberName.equals(user.getUsername());
        }
        if (!saved) {
            ContentValues values = new ContentValues();
            values.put("memberName", user.getUsername());
            database.insert("member", values);
        }
        // Set before reloadGame is called, so it is already in place during that call.
        RequestQueueHolder.userInfo = user;
        // finish only schedules the close, and reloadGame runs straight after within this same
        // call.
        finish();
        MimeBexPlatform.getMimeBexPlatformInterfaceImpl().reloadGame(user);
    }

    void cancel() {
        finish();
        MimeBexPlatform.getMimeBexPlatformInterfaceImpl().reloadGame(null);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        facebookLogin.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onBackPressed() {
        // Back always reports null to the game; it never just closes the screen.
        cancel();
    }

    @Override
    protected void onDestroy() {
        // Closes the database that onCreate opened.
        database.close();
        super.onDestroy();
    }

    void showMessage(String name, String suffix) {
        ResourceUtils.showToast(this, getString(ResourceUtils.getResourceId("string", name)) + suffix);
    }

    static class LoginHandler extends Handler {
        private WeakReference<MimeBexSdkLoginActivity> mOuter;

        LoginHandler(MimeBexSdkLoginActivity outer) {
            mOuter = new WeakReference<MimeBexSdkLoginActivity>(outer);
        }

        @Override
        public void handleMessage(Message msg) {
            // The activity may already be gone when a message arrives; in that case the message is
            // dropped.
            MimeBexSdkLoginActivity outer = mOuter.get();
            if (outer == null) {
                return;
            }
            // Every message ends the wait screen, including 100, which never turned it on.
            outer.setWaitScreen(false);
            switch (msg.what) {
                case 0:
                    outer.loggedIn((UserInfo) msg.obj);
                    break;
                case 2:
                    // -2: the account or the password is wrong
                    if (msg.arg1 == -2) {
                        outer.showMessage("mimebex_login_notice_error", "");
                    } else {
                        // Any other code shows the generic error followed by the code after two
                        // spaces, so -3 ends in "  -3".
                        outer.showMessage("mimebex_common_errorcode_negative_999", "  " + msg.arg1);
                    }
                    break;
                case 3:
                    outer.showMessage("mimebex_error_exception", "");
                    break;
                case 5:
                    outer.showMessage("mimebex_login_notice_autologin_exception", "");
                    break;
                // Removes the saved name both from the table and from the list on screen.
                case 100:
                    MemberBaseInfo member = (MemberBaseInfo) msg.obj;
                    outer.database.delete("member", "memberName = ?", new String[]{member.memberName});
                    outer.members.remove(member);
                    outer.memberAdapter.notifyDataSetChanged();
                    break;
            }
        }
    }
}
