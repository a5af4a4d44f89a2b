/*
 * Login screen built in code from the base activity's layout helpers. The two input fields are
 * mirrored into the username and password fields on each edit, so onConfigurationChanged can
 * restore them along with focus. Pressing login or Done on the keyboard runs a fixed sequence of
 * local checks; the first failure shows a numbered message and stops. If every check passes, the
 * button is locked and the payment service's startLoginBack is called. A successful login sets
 * RESULT_OK and finishes; other results show a message and unlock the button. The register button
 * hands off to the service's registration flow. When the service becomes ready, the username is
 * prefilled from the current account.
 */
package com.brisato.payment;

import android.content.res.Configuration;
import android.graphics.Color;
import android.os.Bundle;
import android.text.Editable;
import android.text.Selection;
import android.text.Spannable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.TextView.OnEditorActionListener;

/**
 * an Activity to login
 */
public class UserLoginActivity extends BrisatoUserBaseActivity implements OnClickListener {
    
    /**
     * Places the caret at the end by setting an empty selection at the text length; text that is
     * not Spannable is left alone.
     */
    private static void moveCursorToEnd (EditText view) {
        CharSequence text = view.getText();
        if (text instanceof Spannable) {
            Spannable spanText = (Spannable)text;
            Selection.setSelection(spanText, text.length());
        }
    }
    
    private LinearLayout rootLayout = null;
    private LinearLayout contentLayout = null;
    
    private RelativeLayout usernameRow = null;
    private RelativeLayout passwordRow = null;
    
    private EditText usernameEdit = null;
    private EditText passwordEdit = null;
    private TextView usernameText = null;
    
    private Button loginButton = null;
    private Button registerButton = null;
    
    /**
     * Kept in sync by the TextWatchers in setOnClickListener and used by onConfigurationChanged to
     * put the text back after a configuration change.
     */
    private String username = null;
    private String password = null;
    
    /**
     * Refreshed from the payment service when it becomes ready and on each resume.
     */
    private BrisatoAccount currentAccount = null;
     
    /**
     * Order matters: the rows and buttons must exist before setOnClickListener attaches watchers
     * and listeners to them. Rows are taken apart through their "inputText" and "inputEdit" tags,
     * and the boolean passed to createInputRow is true only for the password row.
     */
    public void init( ) {
    
        rootLayout = createMainLayout();
        contentLayout = (LinearLayout)rootLayout.findViewWithTag("content");
        
        usernameRow = createInputRow(40,
                41, false);
        usernameText = (TextView) usernameRow.findViewWithTag("inputText");
        usernameEdit = (EditText) usernameRow.findViewWithTag("inputEdit");
        // NEXT moves the keyboard on to the password field, while DONE on the password field is
        // what the editor-action listener turns into a login.
        usernameEdit.setImeOptions(EditorInfo.IME_ACTION_NEXT);
        contentLayout.addView(usernameRow);
        
        passwordRow = createInputRow(3,
                4, true);
        passwordRow.findViewWithTag("inputText");
        passwordEdit = (EditText) passwordRow.findViewWithTag("inputEdit");
        passwordEdit.setImeOptions(EditorInfo.IME_ACTION_DONE);
        contentLayout.addView(passwordRow);
        
        contentLayout.addView(createHintView(65));
        contentLayout.addView(createHintView(63));
        
        loginButton = getButton(9);
        registerButton = getButton(10);
        contentLayout.addView(loginButton);
        contentLayout.addView(registerButton);
        
      setContentView(rootLayout);
        setOnClickListener();
    }

    @Override
    public void onClick(View v) {
        // The checks run in a fixed order, and only the first failure's message is shown. For
        // example, username "bob" with password "abc12" fails the length check (5 is below 6) and
        // shows message 4 before any character-set or network check runs.
        if (v == loginButton) {
            boolean ok = false;
            if (usernameEdit != null && passwordEdit != null) {
                username = usernameEdit.getText().toString();
                password = passwordEdit.getText().toString();
                if (username == null || "".equals(username)) {
                    showMessage(47);
                } else if (password == null || "".equals(password)) {
                    showMessage(47);
                } else if (username.length() < 0 || username.length() > 50) {
                    showMessage(33);
                } else if (password.length() < 6 || password.length() > 12) {
                    showMessage(4);
                } else if (PaymentUtil.isContainChinese(username)) {
                    showMessage(31);
                } else if (PaymentUtil.isContainChinese(password)) {
                    showMessage(31);
                } else if (!PaymentUtil.isAllNumberAndAB(password)) {
                    showMessage(31);
                } else if (!PaymentUtil.checkNet(UserLoginActivity.this)) {
                    showMessage(35);
                } else {
                    ok = true;
                }
             }
            if (ok) {
                // The button shows in-progress text and is disabled while the request is
                // outstanding; the Done-key listener checks isEnabled, so it cannot send a second
                // request either.
                loginButton.setText(Resource.getString(UserLoginActivity.this, 38));
                loginButton.setBackgroundColor(Color.parseColor("#76CD00"));
                loginButton.setEnabled(false);
                final UserLoginActivity activity = UserLoginActivity.this;
                this.mPaymentService.startLoginBack(username, password, new OnLoginProcessListener () {
                    @Override
                    public void onLoginRes(BrisatoAccount account, int errno) {
                        
                        // A successful login shows the long message 44 when the service's current
                        // account has not verified its email, and otherwise message 16. Either way
                        // the activity sets RESULT_OK and finishes.
                        if (errno == BrisatoAccount.STATE_LOGIN_SUCC) {
                            if (activity.mPaymentService.getCurrentAccount() != null
                                    && !activity.mPaymentService.getCurrentAccount().isEmailVerified()) {
                                activity.showMessageLong(44);
                            } else {
                                activity.showMessage(16);
                            }
                            activity.setResult(RESULT_OK);
                            activity.finish();
                        } else if (errno == BrisatoAccount.STATE_LOGIN_NO_USER) {
                            activity.showMessage(17);
                        } else if (errno == BrisatoAccount.STATE_LOGIN_WRONG_PASS) {
                            activity.showMessageLong(32);
                        } else {
                            activity.showMessage(15);
                        }
                        // Runs after every result, including success, so the button is unlocked
                        // again even though the activity is finishing.
                        activity.loginButton.setText(Resource.getString(UserLoginActivity.this, 9));
                        activity.loginButton.setBackgroundColor(Color.parseColor("#0EA7FF"));
                        activity.loginButton.setEnabled(true);
                    }
                    
                });
            }
        } else if (v == registerButton) {
           final UserLoginActivity activity = UserLoginActivity.this;
            // Unlike login, this needs no local checks; the service runs its own registration flow
            // and reports back here.
            this.mPaymentService.startRegister(new OnRegisterProcessListener() {
                @Override
                public void onRegisterRes(BrisatoAccount account, int errno) {
                    // The screen closes only when an account comes back together with success or
                    // already-registered; any other result leaves the login screen open.
                    if (account != null && (errno == BrisatoAccount.STATE_REG_ALREADY_USER
                            || errno == BrisatoAccount.STATE_REG_SUCC)) {
                        activity.setResult(RESULT_OK);
                        activity.finish();
                    }
                }
            });
        }
    }
    /**
     * Puts back the mirrored non-empty values, moves the caret to the end of both fields, and
     * refocuses the view whose id the base class keeps in currentId. Only positive ids are
     * searched for.
     */
    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        if (username != null && !"".equals(username)) {
            usernameEdit.setText(username);
        }
        
        if (password != null && !"".equals(password)) {
            passwordEdit.setText(password);
        }
        
        moveCursorToEnd(usernameEdit);
        moveCursorToEnd(passwordEdit);
        
        if (currentId > 0) {
            View v = rootLayout.findViewById(currentId);
            if (v != null) {
                v.requestFocus();
            }
        } else {
            Log.d(TAG, "CAN NOT FIND FOCUS VIEW");
        }
    }
    /**
     * init runs before registerPaymentService so the views exist when onPaymentServiceReady writes
     * into them.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        init();
        this.registerPaymentService();
    }
    
    @Override
    public void onPaymentServiceReady(boolean ready) {
        super.onPaymentServiceReady(ready);
        if (ready) {
                if (mPaymentService != null) {
                    currentAccount = mPaymentService.getCurrentAccount();
                    if (currentAccount != null) {
                        if (currentAccount.getUserId() >= 0
                            && currentAccount.getUsername() != null
                            && !"".equals(currentAccount.getUsername())) {
                            this.username = currentAccount.getUsername();
                            if (this.isSupportInput) {
                                usernameText.setText(username);
                                usernameText.setTextColor(Color.parseColor("#4d4d4d"));
                            } else {
                                usernameEdit.setText(username);
                                usernameEdit.setTextColor(Color.parseColor("#4d4d4d"));
                            }
                        passwordEdit.requestFocus();
                        }
                    }
                }
                
                // Runs even when nothing was prefilled, which only matters if the field already
                // holds text.
                moveCursorToEnd(usernameEdit);
        } else {
            Log.e(TAG, "SERVICE IS INVALID!");
        }
    }
    
    @Override
    protected void onResume() {
        super.onResume();
        // Picks up an account change made while the activity was in the background.
        currentAccount = mPaymentService.getCurrentAccount();
    }
    
    
    /**
     * Each watcher copies the whole text after every edit, so the mirrored fields always match
     * what is on screen.
     */
    public void setOnClickListener(){
    
        final UserLoginActivity activity = this;
        usernameEdit.addTextChangedListener
        (new TextWatcher() {

            @Override
            public void afterTextChanged(Editable s) { 
                activity.username = s.toString();
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count,
                    int after) {
           }

            @Override
            public void onTextChanged(CharSequence s, int start, int before,
                    int count) {
            }
        });
        
        passwordEdit.addTextChangedListener
        (new TextWatcher() {

            @Override
            public void afterTextChanged(Editable s) { 
                activity.password = s.toString();
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count,
                    int after) {
           }

            @Override
            public void onTextChanged(CharSequence s, int start, int before,
                    int count) {
            }
        });
        
        passwordEdit.setOnEditorActionListener(new OnEditorActionListener() {

            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // Covers both the soft keyboard's Done action and IME_NULL, which a hardware Enter
                // key reports. Both go through onClick only while the button is enabled.
                if (actionId == EditorInfo.IME_ACTION_DONE
                        || actionId == EditorInfo.IME_NULL ) {
                    if (activity.loginButton != null && activity.loginButton.isEnabled()) {
                        activity.onClick(loginButton);
                    }
                }
                // Returning false leaves the event to the default editor handling as well.
                return false;
            }
            
        });
        
        loginButton.setOnClickListener(this);
        registerButton.setOnClickListener(this);
        
    }

}
