/*
 * Registration screen built in code from the base activity's layout helpers, with email, password
 * and confirmation fields. Each field is mirrored into a string field on every edit, so
 * onConfigurationChanged can restore it; the confirmation is put back only when it still matches
 * the password. Pressing register or Done on the confirmation field runs an ordered list of
 * checks, and the first failure shows a numbered message. When every check passes, the button is
 * locked and the payment service's startRegisterBack is called. Success and a validation-failed
 * result both set RESULT_OK and finish, while an already-registered email or any other result
 * keeps the screen open and unlocks the button.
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
 * an Activity to register
 */
public class UserRegisterActivity extends BrisatoUserBaseActivity implements OnClickListener {
    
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
    
    private RelativeLayout emailRow = null;
    private RelativeLayout passwordRow = null;
    private RelativeLayout confirmRow = null;
    
    private EditText emailEdit = null;
    private EditText passwordEdit = null;
    private EditText confirmEdit = null;
    
    private Button registerButton = null;
    
    /**
     * Updated by the TextWatchers in setOnClickListener and overwritten from the fields again on
     * each register click.
     */
    private String email = null;
    private String password = null;
    private String confirmPassword = null;
    
     
    /**
     * The rows and the button must exist before setOnClickListener attaches watchers and listeners
     * to them; rows are taken apart through their "inputText" and "inputEdit" tags.
     */
    public void init( ) {
    
        rootLayout = createMainLayout();
        contentLayout = (LinearLayout)rootLayout.findViewWithTag("content");
        
        emailRow = createInputRow(1,
                2, false);
        emailRow.findViewWithTag("inputText");
        emailEdit = (EditText) emailRow.findViewWithTag("inputEdit");
        emailEdit.setImeOptions(EditorInfo.IME_ACTION_NEXT);
        contentLayout.addView(emailRow);
        
        passwordRow = createInputRow(3,
                4, true);
        passwordRow.findViewWithTag("inputText");
        passwordEdit = (EditText) passwordRow.findViewWithTag("inputEdit");
        // NEXT moves on to the confirmation field, whose DONE action triggers registration.
        passwordEdit.setImeOptions(EditorInfo.IME_ACTION_NEXT);
        contentLayout.addView(passwordRow);
        
        confirmRow = createInputRow(5,
                6, true);
        confirmRow.findViewWithTag("inputText");
        confirmEdit = (EditText) confirmRow.findViewWithTag("inputEdit");
        confirmEdit.setImeOptions(EditorInfo.IME_ACTION_DONE);
        contentLayout.addView(confirmRow);
        
        contentLayout.addView(createHintView(63)); 
        
        registerButton = getButton(10);
        contentLayout.addView(registerButton);
        
        setContentView(rootLayout);
        setOnClickListener();
    }

    @Override
    public void onClick(View v) {
        if (v == registerButton) {
            boolean ok = false;
            // The values are re-read straight from the fields at click time, so validation always
            // sees what is on screen.
            email = this.emailEdit.getText().toString();
            password = this.passwordEdit.getText().toString();
            confirmPassword = this.confirmEdit.getText().toString();
            if (email == null || "".equals(email)) {
                showMessage(47);
            } else if (email.length() < 0 || email.length() > 50) {
                showMessage(33);
            } else if (!PaymentUtil.isEmail(email)) {
                showMessage(2);
            } else if (password == null || "".equals(password)) {
                showMessage(47);
            } else if (password.length() < 6 || password.length() > 12) {
                showMessage(4);
            } else if (PaymentUtil.isContainChinese(password)) {
                showMessage(31);
            } else if (!PaymentUtil.isAllNumberAndAB(password)) {
                showMessage(31);
            } else if (confirmPassword == null || "".equals(confirmPassword)) {
                showMessage(6);
            } else if (!confirmPassword.equals(password)) {
                showMessage(11);
            } else if (!PaymentUtil.checkNet(UserRegisterActivity.this)) {
                // The network check runs before the check for Chinese characters in the email, so
                // an offline user with such an email sees message 35 first.
                showMessage(35);
            } else if (PaymentUtil.isContainChinese(email)) {
                showMessage(31);
            } else {
                ok = true;
            }
            if (ok) {
                // The disabled state also stops the Done key from sending a second request,
                // because its listener checks isEnabled.
                registerButton.setText(Resource.getString(UserRegisterActivity.this, 56));
                registerButton.setBackgroundColor(Color.parseColor("#76CD00"));
                registerButton.setEnabled(false);
               final UserRegisterActivity activity = UserRegisterActivity.this;
               this.mPaymentService.startRegisterBack(email, password, new OnRegisterProcessListener() {

                    @Override
                    public void onRegisterRes(BrisatoAccount account, int errno) {
                        
                        // An already-registered email shows message 12 and keeps the screen open.
                        // Success (14) and a validation failure (59) both show a long message, set
                        // RESULT_OK and finish.
                        if (errno == BrisatoAccount.STATE_REG_ALREADY_USER) {
                            activity.showMessageLong(12);
                        } else if (errno == BrisatoAccount.STATE_REG_SUCC) {
                            activity.showMessageLong(14);
                            activity.setResult(RESULT_OK);
                            activity.finish();
                        } else if (errno == BrisatoAccount.STATE_REG_VALIDATE_FAILED) {
                            activity.showMessageLong(59);
                            activity.setResult(RESULT_OK);
                            activity.finish();
                        } else {
                            activity.showMessage(13);
                        }
                        // Runs after every result, including the ones that finish the activity.
                        activity.registerButton.setText(Resource.getString(UserRegisterActivity.this, 10));
                        activity.registerButton.setBackgroundColor(Color.parseColor("#0EA7FF"));
                        activity.registerButton.setEnabled(true);
                        
                    }
                    
                });
            }
        }
    }
    
    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        // Only non-empty values are written back. The confirmation is restored only when it still
        // equals the password, so a mismatched entry comes back empty.
        super.onConfigurationChanged(newConfig);
        if (email != null && !"".equals(email)) {
            this.emailEdit.setText(email);
        }
        
        if (password != null && !"".equals(password)) {
            this.passwordEdit.setText(password);
        }
        
        if (confirmPassword != null && !"".equals(confirmPassword) && confirmPassword.equals(password)) {
            this.confirmEdit.setText(confirmPassword);
        }
        
        moveCursorToEnd(emailEdit);
        moveCursorToEnd(passwordEdit);
        moveCursorToEnd(confirmEdit);
        
        // currentId comes from the base class; a positive id is looked up and focused, and
        // otherwise only a debug line is logged.
        if (currentId > 0) {
            View v = rootLayout.findViewById(currentId);
            if (v != null) {
                v.requestFocus();
            }
        } else {
            Log.d(TAG, "CAN NOT FIND FOCUS VIEW");
        }
    }
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // init runs first so the views exist before the payment service is registered.
        super.onCreate(savedInstanceState);
        init();
        this.registerPaymentService();
    }
    
    
    /**
     * Each watcher copies the whole text after every edit, so the saved values stay current for
     * onConfigurationChanged.
     */
    public void setOnClickListener(){
        
        final UserRegisterActivity activity = this;
        emailEdit.addTextChangedListener
        (new TextWatcher() {

            @Override
            public void afterTextChanged(Editable s) { 
                activity.email = s.toString();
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
        
        confirmEdit.addTextChangedListener
        (new TextWatcher() {

            @Override
            public void afterTextChanged(Editable s) { 
                activity.confirmPassword = s.toString();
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
        
        confirmEdit.setOnEditorActionListener(new OnEditorActionListener() {

            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // Handles the soft keyboard's Done action and a hardware Enter (IME_NULL) alike,
                // but only while the register button is enabled.
                if (actionId == EditorInfo.IME_ACTION_DONE
                        || actionId == EditorInfo.IME_NULL ) {
                    if (activity.registerButton != null && activity.registerButton.isEnabled()) {
                        activity.onClick(activity.registerButton);
                    }
                }
                // Returning false leaves the event to the default editor handling too.
                return false;
            }
            
        });
        // This screen has only the one button, so onClick needs no other branch.
        registerButton.setOnClickListener(this);
    }
}
