/*
 * Builds a modal account-registration form entirely in code and submits it to a backend over
 * OkHttp. The constructor sizes the dialog from the screen dimensions through SwitchScreen, then
 * createDialog assembles a fixed header, a scrollable field list, a terms row and a register
 * button, and wires the listeners. GameConstant flags decide which fields are built, and the same
 * flags later decide which fields are validated and put into the JSON payload, so those three
 * places must stay in step. When phone OTP is on, sendPhoneOtp validates the form, posts the
 * profile with the phone number, reveals the OTP input and runs a countdown whose length the
 * server supplies. The register button runs validateForm and then performRegistration, which
 * stores the returned tokens, notifies the IGameOauthListener and moves on to the welcome screen.
 */
package com.lib.tplsdk.screen.oauth;

import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.Looper;
import android.text.InputType;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.LinkMovementMethod;
import android.text.method.PasswordTransformationMethod;
import android.text.style.ForegroundColorSpan;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.NumberPicker;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.Spinner;
import android.widget.TextView;

import com.lib.tplsdk.R;
import com.lib.tplsdk.inteface.IGameOauthListener;
import com.lib.tplsdk.models.ApiResponse;
import com.lib.tplsdk.models.RegistrationData;
import com.lib.tplsdk.utils.GameConstant;
import com.lib.tplsdk.utils.GameSDK;
import com.lib.tplsdk.utils.GameUtils;

import java.util.Objects;

import java.io.IOException;
import java.util.Calendar;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Response;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * A Dialog subclass whose whole view tree is built during construction. The view fields are
 * assigned once there and read by the listeners, the validators, putProfileFields and clearForm.
 * Views for optional fields stay null when their GameConstant flag is off. Any new code that
 * touches fullNameInput, dobInput, birthYearInput, the identity card views, phoneInput,
 * sendOtpButton, the OTP views or emailInput must check the same flag, or check for null, first.
 */
public class DialogRegister extends Dialog {
    private final String TAG = "DialogRegister";
    /**
     * SwitchScreen sets dialogW, and createDialog reads it for every width-bound layout param, so
     * SwitchScreen must run first. dialogH is set equal to dialogW.
     */
    private int dialogW, dialogH;
    private boolean isPortrait;
    /**
     * Receives onLoginSuccess once a registration response carrying a token has been stored. That
     * is its only use in this dialog.
     */
    private IGameOauthListener iTplOauthListener;
    private Context mContext;

    // UI Components
    private LinearLayout mainLayout;
    private TextView titleRegister;
    /**
     * The close button dismisses the dialog and reopens login. Each toggle flips one password
     * field between masked and plain text, and the field flags below record that state.
     */
    private ImageView closeButton, passwordToggle, confirmPasswordToggle;
    private EditText fullNameInput, usernameInput, passwordInput, confirmPasswordInput;
    private EditText identityCardNumberInput, birthYearInput, emailInput, phoneInput;
    private EditText dobInput, otpInput;
    private TextView otpLabel;
    private Spinner identityCardTypeSpinner;
    private CheckBox termsCheckbox;
    private Button registerButton, sendOtpButton;
    /**
     * Holds the running OTP cooldown, if any. It is cancelled and set to null in dismiss,
     * clearForm and lockOtpButtonPermanently, so a timer left over from an earlier send does not
     * keep rewriting the button label.
     */
    private CountDownTimer otpCountDownTimer;

    // State variables
    private boolean isPasswordVisible = false;
    private boolean isConfirmPasswordVisible = false;
    /**
     * 0 means that no year has been picked. validateFieldsBeforeOtp treats 0 as missing. The field
     * is set only when the NumberPicker dialog's OK button is pressed, and clearForm resets it to
     * 0.
     */
    private int selectedBirthYear = 0;
    /**
     * A 1-based card type derived from the spinner position plus one: the first option gives 1 and
     * the second gives 2. putProfileFields sends it as identity_card_type.
     */
    private int selectedIdentityCardType = 1;
    /**
     * Becomes true only when a send-OTP response reports success. It decides whether validateForm
     * demands an OTP and whether performRegistration adds the otp key. clearForm resets it so that
     * a new send is needed.
     */
    private boolean isOtpSent = false;

    /**
     * The order matters. SwitchScreen computes dialogW before createDialog builds layout params
     * that use it. The window feature request also has to come before createDialog calls
     * setContentView.
     */
    public DialogRegister(Context context, IGameOauthListener iTplOauthListener) {
        super(context);
        this.mContext = context;
        this.iTplOauthListener = iTplOauthListener;

        // Initialize dialog window
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        // A white drawable with alpha 0 is fully transparent. The window therefore draws nothing
        // behind the content, and only mainLayout's rounded white background is visible.
        ColorDrawable backgroundDrawable = new ColorDrawable(Color.WHITE);
        backgroundDrawable.setAlpha(0);
        // getWindow is annotated nullable. requireNonNull turns a missing window into an immediate
        // NullPointerException instead of a later failure.
        Objects.requireNonNull(getWindow()).setBackgroundDrawable(backgroundDrawable);

        SwitchScreen(GameConstant.sizeWidth, GameConstant.sizeHeight);
        createDialog();
    }

    /**
     * Height is capped as a fraction of the screen, while width comes from dialogW. For example, a
     * 2000 px screen height gives maxDialogHeight = 1700 px, which createScrollableContent then
     * reduces further for the header.
     */
    private void createDialog() {
        // Get screen dimensions
        int screenHeight = GameConstant.sizeHeight;

        // Calculate max dialog height (85% of screen height)
        int maxDialogHeight = (int) (screenHeight * 0.85f);

        // The header is added before the scroll view, so the title and close button stay fixed
        // while only the fields below them scroll.
        mainLayout = new LinearLayout(mContext);
        mainLayout.setOrientation(LinearLayout.VERTICAL);
        mainLayout.setLayoutParams(new LinearLayout.LayoutParams(
                dialogW,
                LinearLayout.LayoutParams.WRAP_CONTENT
        ));
        // The rounded white background sits on the content itself, because the window background
        // was made transparent in the constructor.
        mainLayout.setBackground(createMainContainerBackground());

        createHeaderSection();
        createScrollableContent(maxDialogHeight);

        setContentView(mainLayout);

        Window window = getWindow();
        if (window != null) {
            // setLayout is applied after setContentView so that the window width matches dialogW.
            // The height wraps the content, and the scroll view's cap keeps it below the screen
            // height.
            window.setLayout(dialogW, LinearLayout.LayoutParams.WRAP_CONTENT);
        }

        // setupListeners dereferences closeButton, both toggles and registerButton without null
        // checks. It must therefore run after createHeaderSection and createScrollableContent have
        // created those views.
        setupListeners();
        // Touches outside the dialog do not close it. Together with the empty onBackPressed, this
        // leaves the close button as the user's way out.
        setCanceledOnTouchOutside(false);
    }

    private void setupListeners() {
        // The close handler dismisses first, which also cancels any OTP countdown, and then asks
        // GameSDK to show the login screen.
        closeButton.setOnClickListener(GameUtils.createSafeClickListener(view -> {
            dismiss();
            // Show login dialog
            GameSDK.showLogin();
        }));

        // The boolean argument picks which visibility flag is read and flipped: false means the
        // main password and true means the confirmation field.
        passwordToggle.setOnClickListener(v -> togglePasswordVisibility(passwordInput, passwordToggle, false));
        confirmPasswordToggle.setOnClickListener(v -> togglePasswordVisibility(confirmPasswordInput, confirmPasswordToggle, true));
        registerButton.setOnClickListener(GameUtils.createSafeClickListener(v -> {
            // Registration starts only when every check passes. validateForm focuses or toasts the
            // first failing field and stops there.
            if (validateForm()) {
                performRegistration();
            }
        }));
        // sendOtpButton exists only when both the phone field and phoneOtpRequired are enabled.
        // Otherwise it stays null and no OTP listener is set.
        if (sendOtpButton != null) {
            sendOtpButton.setOnClickListener(GameUtils.createSafeClickListener(v -> sendPhoneOtp()));
        }
    }

    /**
     * Reads the current flag, applies the opposite transformation and icon, then stores the
     * inverted flag. For example, with isPasswordVisible false the field switches to
     * HideReturnsTransformationMethod (plain text), the icon becomes ic_eye_show and the flag
     * becomes true.
     */
    private void togglePasswordVisibility(EditText passwordField, ImageView toggleButton, boolean isConfirmField) {
        boolean isVisible = isConfirmField ? isConfirmPasswordVisible : isPasswordVisible;

        if (isVisible) {
            passwordField.setTransformationMethod(PasswordTransformationMethod.getInstance());
            toggleButton.setImageResource(R.drawable.ic_eye_off);
        } else {
            passwordField.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
            toggleButton.setImageResource(R.drawable.ic_eye_show);
        }

        if (isConfirmField) {
            isConfirmPasswordVisible = !isVisible;
        } else {
            isPasswordVisible = !isVisible;
        }

        // Places the cursor after the last character, so typing continues at the end after the
        // transformation changes.
        passwordField.setSelection(passwordField.getText().length());
    }

    private GradientDrawable createMainContainerBackground() {
        GradientDrawable background = new GradientDrawable();
        background.setColor(Color.WHITE);
        // The 16 dp radius is converted to pixels for the device density, so the corners look the
        // same across screens.
        background.setCornerRadius(GameUtils.convertDpToPixel(16, mContext));
        return background;
    }

    private void createHeaderSection() {
        LinearLayout headerLayout = new LinearLayout(mContext);
        headerLayout.setOrientation(LinearLayout.HORIZONTAL);
        headerLayout.setGravity(Gravity.CENTER_VERTICAL);
        int padding = GameUtils.convertDpToPixel(16, mContext);
        // The bottom padding is smaller (8 dp) because the content below has no top padding of its
        // own.
        headerLayout.setPadding(padding, padding, padding, GameUtils.convertDpToPixel(8, mContext));
        headerLayout.setLayoutParams(new LinearLayout.LayoutParams(
                dialogW,
                LinearLayout.LayoutParams.WRAP_CONTENT
        ));

        // Combines the title string and the second string resource into one styled text. The
        // styling itself is done in GameUtils.createSpannableString.
        SpannableString styledText = GameUtils.createSpannableString(
                mContext.getString(R.string.register_title),
                mContext.getString(R.string.tepaylink_id)
        );
        titleRegister = new TextView(mContext);
        titleRegister.setText(styledText);
        titleRegister.setTextColor(GameConstant.COLOR_TEXT_PRIMARY);
        titleRegister.setTextSize(18);
        titleRegister.setTypeface(GameUtils.getCustomFont(mContext), Typeface.BOLD);
        // Width 0 with weight 1 lets the title take all the space the fixed 24 dp close button
        // leaves, which pushes the button to the far end.
        LinearLayout.LayoutParams titleParams = new LinearLayout.LayoutParams(
                0,
                LinearLayout.LayoutParams.WRAP_CONTENT,
                1.0f
        );
        titleRegister.setLayoutParams(titleParams);

        closeButton = new ImageView(mContext);
        // The icon is found by name at runtime through getIdentifier, which returns 0 when no
        // drawable of that name exists in the package.
        int closeButtonId = getResourceId("drawable", "ic_close");
        closeButton.setImageResource(closeButtonId);
        closeButton.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
        closeButton.setContentDescription(mContext.getString(R.string.content_desc_close));
        LinearLayout.LayoutParams closeParams = new LinearLayout.LayoutParams(
                GameUtils.convertDpToPixel(24, mContext),
                GameUtils.convertDpToPixel(24, mContext)
        );
        closeButton.setLayoutParams(closeParams);

        headerLayout.addView(titleRegister);
        headerLayout.addView(closeButton);

        mainLayout.addView(headerLayout);
    }

    /**
     * 60 dp is subtracted from the dialog cap to leave room for the header. For example, a 1700 px
     * cap at density 3 gives 1700 - 180 = 1520 px for the scroll view.
     */
    private void createScrollableContent(int maxDialogHeight) {
        int scrollViewMaxHeight = maxDialogHeight - GameUtils.convertDpToPixel(60, mContext);

        ScrollView scrollView = new ScrollView(mContext);
        // fillViewport stretches the content to the scroll view's height when the form is shorter
        // than the viewport.
        scrollView.setFillViewport(true);
        scrollView.setVerticalScrollBarEnabled(true);
        // Scrollbars stay visible instead of fading, so users can see that more fields lie below.
        scrollView.setScrollbarFadingEnabled(false);

        LinearLayout.LayoutParams scrollParams = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.WRAP_CONTENT
        );
        scrollView.setLayoutParams(scrollParams);

        // The check is posted so that it runs after the first layout pass, when getHeight returns
        // the measured height instead of 0. If the form is taller than the cap, the wrap-content
        // params are replaced with a fixed height, and the fields then scroll inside that height.
        scrollView.post(() -> {
            int contentHeight = scrollView.getHeight();
            if (contentHeight > scrollViewMaxHeight) {
                LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                        LinearLayout.LayoutParams.MATCH_PARENT,
                        scrollViewMaxHeight
                );
                scrollView.setLayoutParams(params);
            }
        });

        LinearLayout contentLayout = new LinearLayout(mContext);
        contentLayout.setOrientation(LinearLayout.VERTICAL);
        contentLayout.setLayoutParams(new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.WRAP_CONTENT
        ));
        int p = GameUtils.convertDpToPixel(16, mContext);
        // No top padding is needed because the header already pads its bottom edge.
        contentLayout.setPadding(p, 0, p, p);

        // Children are added in on-screen order: warning, fields, terms row, button.
        // createFormFields must come before finalizeImeActions runs inside it, and before any
        // listener setup.
        createWarningMessage(contentLayout);
        createFormFields(contentLayout);
        createTermsCheckbox(contentLayout);
        createRegisterButton(contentLayout);

        scrollView.addView(contentLayout);
        mainLayout.addView(scrollView);
    }

    private void createWarningMessage(LinearLayout contentLayout) {
        TextView warningText = new TextView(mContext);
        warningText.setText(mContext.getString(R.string.register_warning));
        // The warning text is fixed red and italic, and is separated from the first field by a 16
        // dp bottom margin.
        warningText.setTextColor(Color.parseColor("#FF0000"));
        warningText.setTextSize(11);
        warningText.setTypeface(GameUtils.getCustomFontLight(mContext), Typeface.ITALIC);
        LinearLayout.LayoutParams warningParams = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.WRAP_CONTENT,
                LinearLayout.LayoutParams.WRAP_CONTENT
        );
        warningParams.setMargins(0, 0, 0, GameUtils.convertDpToPixel(16, mContext));
        warningText.setLayoutParams(warningParams);
        contentLayout.addView(warningText);
    }

    /**
     * Field order on screen: full name, username, password, confirmation, then date of birth or
     * birth year, identity card, phone with OTP, and email. Username and both password fields are
     * always built. The others depend on GameConstant flags.
     */
    private void createFormFields(LinearLayout contentLayout) {
        if (GameConstant.fullNameEnabled) {
            createLabelAndInput(contentLayout, mContext.getString(R.string.label_full_name),
                    "fullNameInput", mContext.getString(R.string.hint_full_name),
                    InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_CAP_WORDS);
        }

        createLabelAndInput(contentLayout, mContext.getString(R.string.label_username),
                "usernameInput", mContext.getString(R.string.hint_username),
                InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS);

        createPasswordField(contentLayout, mContext.getString(R.string.label_password),
                "passwordInput", "passwordToggle", mContext.getString(R.string.hint_password));
        createPasswordField(contentLayout, mContext.getString(R.string.label_confirm_password),
                "confirmPasswordInput", "confirmPasswordToggle", mContext.getString(R.string.hint_confirm_password));

        // The birth year picker is built only when a minimum age is set and the date-of-birth
        // field is off, so at most one of the two age inputs exists.
        if (GameConstant.dobEnabled) {
            createDobField(contentLayout);
        }
        if (GameConstant.minRegistrationAge > 0 && !GameConstant.dobEnabled) {
            createBirthYearField(contentLayout);
        }
        if (GameConstant.identityCardEnabled) {
            createIdentityCardRow(contentLayout);
        }
        if (GameConstant.phoneEnabled) {
            createPhoneRowWithOtp(contentLayout);
        }
        if (GameConstant.emailEnabled) {
            createLabelAndInput(contentLayout, mContext.getString(R.string.label_email),
                    "emailInput", mContext.getString(R.string.hint_email),
                    InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS);
        }
        // This must run last because it picks the final visible field. Every field created earlier
        // keeps IME_ACTION_NEXT.
        finalizeImeActions();
    }

    /**
     * Makes the keyboard's action on the last field a Done key that hides the keyboard, instead of
     * a Next key with nowhere to go. Returning true tells the editor the action was handled.
     */
    private void finalizeImeActions() {
        EditText last = resolveLastVisibleField();
        if (last == null) return;
        last.setImeOptions(EditorInfo.IME_ACTION_DONE);
        last.setOnEditorActionListener((v, actionId, event) -> {
            if (actionId == EditorInfo.IME_ACTION_DONE) {
                hideKeyboard(v);
                return true;
            }
            return false;
        });
    }

    /**
     * Checks run in priority order and return the first field that is both enabled and built.
     * confirmPasswordInput is the fallback because the password fields are always created.
     */
    private EditText resolveLastVisibleField() {
        // Last field actually shown: phone+OTP > email > phone > ID > birth year/DOB > confirm password
        if (GameConstant.phoneEnabled && isOtpSent && otpInput != null) return otpInput;
        if (GameConstant.emailEnabled && emailInput != null) return emailInput;
        if (GameConstant.phoneEnabled && phoneInput != null) return phoneInput;
        if (GameConstant.identityCardEnabled && identityCardNumberInput != null) return identityCardNumberInput;
        if (GameConstant.minRegistrationAge > 0 && !GameConstant.dobEnabled && birthYearInput != null)
            return birthYearInput;
        if (GameConstant.dobEnabled && dobInput != null) return dobInput;
        return confirmPasswordInput;
    }

    private void hideKeyboard(View view) {
        // The keyboard is hidden through the view's window token. If the service or the view is
        // missing, nothing happens.
        InputMethodManager imm = (InputMethodManager) mContext.getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm != null && view != null) {
            imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
        }
    }

    /**
     * The type string does two jobs: it picks the leading icon and it picks which field receives
     * the new EditText. For example, "fullNameInput" gets ic_user and is stored in fullNameInput.
     * A type that matches none of the branches keeps the email icon and is stored in no field.
     */
    private void createLabelAndInput(LinearLayout contentLayout, String labelText, String type,
                                     String hint, int inputType) {
        TextView label = new TextView(mContext);
        label.setText(labelText);
        label.setTextColor(GameConstant.COLOR_TEXT_SECONDARY);
        label.setTextSize(11);
        label.setTypeface(GameUtils.getCustomFont(mContext), Typeface.BOLD);
        LinearLayout.LayoutParams labelParams = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.WRAP_CONTENT,
                LinearLayout.LayoutParams.WRAP_CONTENT
        );
        labelParams.setMargins(0, 0, 0, GameUtils.convertDpToPixel(4, mContext));
        label.setLayoutParams(labelParams);

        EditText input = new EditText(mContext);
        input.setHint(hint);
        input.setInputType(inputType);
        input.setImeOptions(EditorInfo.IME_ACTION_NEXT);
        input.setSingleLine(true);
        input.setTypeface(GameUtils.getCustomFontLight(mContext));
        input.setTextSize(11);
        input.setPadding(GameUtils.convertDpToPixel(8, mContext), GameUtils.convertDpToPixel(8, mContext),
                GameUtils.convertDpToPixel(8, mContext), GameUtils.convertDpToPixel(8, mContext));
        input.setBackground(GameUtils.createInputBackground(mContext));
        input.setHintTextColor(Color.parseColor("#BBBBBB"));

        // ic_email is the default. Username and full name switch to ic_user, phone to ic_call and
        // dob to ic_calendar.
        int iconResId = R.drawable.ic_email;
        if ("usernameInput".equals(type) || "fullNameInput".equals(type)) iconResId = R.drawable.ic_user;
        else if ("phoneInput".equals(type)) iconResId = R.drawable.ic_call;
        else if ("dobInput".equals(type)) iconResId = R.drawable.ic_calendar;
        Drawable icon = mContext.getResources().getDrawable(iconResId, null);
        int iconSize = GameUtils.convertDpToPixel(16, mContext);
        // setCompoundDrawablesRelative uses the drawable's existing bounds, so the size is set to
        // 16 dp here. Without it, the icon would have empty bounds.
        icon.setBounds(0, 0, iconSize, iconSize);
        // ARGB 0xFF999999 is an opaque mid grey applied to the icon.
        icon.setTint(0xFF999999);
        input.setCompoundDrawablesRelative(icon, null, null, null);
        input.setCompoundDrawablePadding(GameUtils.convertDpToPixel(8, mContext));

        // The fixed 32 dp height matches the password, phone, identity and OTP rows, so all the
        // inputs line up.
        LinearLayout.LayoutParams inputParams = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT,
                GameUtils.convertDpToPixel(32, mContext)
        );
        inputParams.setMargins(0, 0, 0, GameUtils.convertDpToPixel(12, mContext));
        input.setLayoutParams(inputParams);

        // The view is stored after it is styled. Later code reaches the field only through these
        // references.
        if ("usernameInput".equals(type)) usernameInput = input;
        else if ("phoneInput".equals(type)) phoneInput = input;
        else if ("emailInput".equals(type)) emailInput = input;
        else if ("fullNameInput".equals(type)) fullNameInput = input;
        else if ("dobInput".equals(type)) dobInput = input;

        contentLayout.addView(label);
        contentLayout.addView(input);
    }

    /**
     * Counts down in whole seconds with a tick every 1000 ms. For example, seconds = 60 gives a
     * 60,000 ms timer. millisUntilFinished / 1000 truncates, so 59,800 ms left shows 59. The
     * button stays disabled until onFinish restores it.
     */
    private void startOtpCooldown(int seconds) {
        // Cancelling any earlier timer first means only one countdown ever writes to the button
        // label.
        if (otpCountDownTimer != null) otpCountDownTimer.cancel();
        sendOtpButton.setEnabled(false);
        otpCountDownTimer = new CountDownTimer((long) seconds * 1000, 1000) {
            @Override
            public void onTick(long millisUntilFinished) {
                int remaining = (int) (millisUntilFinished / 1000);
                sendOtpButton.setText(String.format(
                        mContext.getString(R.string.button_resend_otp_countdown), remaining));
            }

            @Override
            public void onFinish() {
                sendOtpButton.setEnabled(true);
                sendOtpButton.setText(mContext.getString(R.string.button_send_otp));
            }
        };
        otpCountDownTimer.start();
    }

    /** Cancels any running cooldown and disables the Send OTP button. */
    private void lockOtpButtonPermanently() {
        // Unlike a cooldown's onFinish, this leaves the button disabled and shows the plain send
        // label. Only clearForm enables the button again afterwards.
        if (otpCountDownTimer != null) {
            otpCountDownTimer.cancel();
            otpCountDownTimer = null;
        }
        sendOtpButton.setEnabled(false);
        sendOtpButton.setText(mContext.getString(R.string.button_send_otp));
    }

    /** Focuses field and shows error; returns false if field is null. */
    private boolean showFieldError(EditText field, String message) {
        // Returning false when the error code maps to no built field lets the caller fall back to
        // a generic message.
        if (field == null) return false;
        // The OTP button is re-enabled so the user can retry once the marked field is corrected.
        sendOtpButton.setEnabled(true);
        field.setError(message);
        // dobInput and birthYearInput are not focusable, so for those fields the error is also
        // shown as a toast, since focus cannot bring them into view.
        if (field.isFocusable()) field.requestFocus();
        else GameUtils.showToast(mContext, message);
        return true;
    }

    /** Maps a backend error code to the profile field that should show it. */
    private EditText fieldForErrorCode(String errorCode) {
        // errorCode comes from optString with an empty default, so it is never null here. A null
        // switch argument would throw. Unknown codes, and codes whose field was not built, yield
        // null.
        switch (errorCode) {
            case "INVALID_USERNAME":
            case "USERNAME_EXISTS":
            case "USERNAME_LENGTH":
            case "USERNAME_CHARSET":
                return usernameInput;
            case "WEAK_PASSWORD":
            case "INVALID_PASSWORD":
            case "PASSWORD_COMPLEXITY":
            case "PASSWORD_LENGTH":
                return passwordInput;
            case "FULLNAME_REQUIRED":
            case "INVALID_FULLNAME":
            case "FULLNAME_LENGTH":
            case "FULLNAME_CHARSET":
                return fullNameInput;
            case "INVALID_PHONE":
                return phoneInput;
            case "AGE_RESTRICTION":
                // The age error goes to whichever age input was built: dobInput when dates of
                // birth are enabled, otherwise birthYearInput.
                return GameConstant.dobEnabled ? dobInput : birthYearInput;
            default:
                return null;
        }
    }

    /**
     * Shared by the OTP request and registration, so both send the same profile keys. The
     * JSONException from put is passed to each caller's handler.
     */
    private void putProfileFields(JSONObject data) throws JSONException {
        data.put("username", usernameInput.getText().toString().trim());
        // The password is trimmed like the other inputs, so leading and trailing spaces are never
        // sent.
        data.put("password", passwordInput.getText().toString().trim());
        if (GameConstant.fullNameEnabled) {
            data.put("full_name", fullNameInput.getText().toString().trim());
        }
        if (GameConstant.dobEnabled) {
            data.put("dob", dobInput.getText().toString().trim());
        }
        if (GameConstant.minRegistrationAge > 0 && !GameConstant.dobEnabled) {
            // birth_year is sent as an int. Validation rejects the unset value 0 before this is
            // reached.
            data.put("birth_year", selectedBirthYear);
        }
        if (GameConstant.identityCardEnabled) {
            data.put("identity_card_type", selectedIdentityCardType);
            data.put("identity_card_number", identityCardNumberInput.getText().toString().trim());
        }
        // Email is optional. The key is left out entirely when the field is blank, rather than
        // being sent as an empty string.
        if (GameConstant.emailEnabled && emailInput != null) {
            String email = emailInput.getText().toString().trim();
            if (!email.isEmpty()) {
                data.put("email", email);
            }
        }
    }

    /**
     * Every early return happens before the button is disabled and the loading indicator is shown.
     * After that point, each failure path re-enables the button.
     */
    private void sendPhoneOtp() {
        // Validate other required fields first (full_name, username, passwords, etc.)
        if (!validateFieldsBeforeOtp()) return;
        String phone = phoneInput.getText().toString().trim();
        if (TextUtils.isEmpty(phone)) {
            phoneInput.setError(mContext.getString(R.string.validation_phone_before_otp));
            phoneInput.requestFocus();
            return;
        }
        // Patterns.PHONE is the platform's loose phone-number pattern. The same check runs again
        // in validateForm.
        if (!android.util.Patterns.PHONE.matcher(phone).matches()) {
            phoneInput.setError(mContext.getString(R.string.validation_phone_invalid));
            phoneInput.requestFocus();
            return;
        }
        // The connectivity check comes before the button is disabled, so an offline tap leaves the
        // button usable.
        if (!GameUtils.isNetworkConnected(mContext)) {
            GameUtils.showToast(mContext, mContext.getString(R.string.network_error));
            return;
        }
        // Disabling the button before the request stops repeated taps from sending several OTP
        // requests.
        sendOtpButton.setEnabled(false);
        GameSDK.showLoading();
        try {
            JSONObject data = new JSONObject();
            data.put("game_code", GameConstant.game_code);
            data.put("phone", phone);
            putProfileFields(data);

            // OkHttp delivers these callbacks on a background thread. That is why every view
            // change below is posted to the main looper.
            GameUtils.callAPI(mContext, GameSDK.getUrlSendOtp(), data, GameConstant.secret_key, new Callback() {
                @Override
                public void onFailure(Call call, IOException e) {
                    GameSDK.hideLoading();
                    new Handler(Looper.getMainLooper()).post(() -> {
                        sendOtpButton.setEnabled(true);
                        GameUtils.showValidation(mContext, GameUtils.getNetworkErrorMessage(mContext, e));
                    });
                }

                @Override
                public void onResponse(Call call, Response response) throws IOException {
                    GameSDK.hideLoading();
                    // The body is read on the callback thread before posting, because an OkHttp
                    // body can be consumed only once. A missing body becomes an empty string,
                    // which is handled as unreachable.
                    final String result = response.body() != null ? response.body().string() : "";
                    new Handler(Looper.getMainLooper()).post(() -> {
                        try {
                            if (result.isEmpty()) {
                                sendOtpButton.setEnabled(true);
                                GameUtils.showValidation(mContext, mContext.getString(R.string.error_server_unreachable));
                                return;
                            }
                            JSONObject outputJson = new JSONObject(result);
                            // A missing status counts as failure. code and message default to
                            // empty strings so the branch tests below never see null.
                            boolean success = outputJson.optBoolean("status", false);
                            String errorCode = outputJson.optString("code", "");
                            String message = outputJson.optString("message", "");
                            JSONObject dataObj = outputJson.optJSONObject("data");
                            // The server's data.remaining gives the cooldown length in seconds. It
                            // is 0 when data or the key is absent: no timer starts and the button
                            // is enabled again at once.
                            int remaining = dataObj != null ? dataObj.optInt("remaining", 0) : 0;
                            if (success) {
                                // On success the hidden OTP label and input are revealed and
                                // focused, and the input gets the Done action. For example,
                                // remaining = 60 starts a 60-second cooldown, while remaining = 0
                                // re-enables the button at once.
                                isOtpSent = true;
                                otpLabel.setVisibility(View.VISIBLE);
                                otpInput.setVisibility(View.VISIBLE);
                                otpInput.setImeOptions(EditorInfo.IME_ACTION_DONE);
                                otpInput.requestFocus();
                                GameUtils.showToast(mContext, mContext.getString(R.string.otp_sent_success));
                                if (remaining > 0) startOtpCooldown(remaining);
                                else sendOtpButton.setEnabled(true);
                            } else if ("RATE_LIMIT_EXCEEDED".equals(errorCode)
                                    || "REGISTER_DAILY_LIMIT_EXCEEDED".equals(errorCode)
                                    || "OTP_DAILY_LIMIT".equals(errorCode)
                                    || "OTP_NETWORK_LIMIT".equals(errorCode)
                                    || "OTP_GLOBAL_LIMIT".equals(errorCode)) {
                                sendOtpButton.setEnabled(true);
                                String msg = message.isEmpty()
                                        ? mContext.getString(R.string.registration_error)
                                        : message;
                                phoneInput.setError(msg);
                                GameUtils.showToast(mContext, msg);
                            } else if ("OTP_COOLDOWN".equals(errorCode) && remaining > 0) {
                                startOtpCooldown(remaining);
                                GameUtils.showValidation(mContext,
                                        message.isEmpty() ? mContext.getString(R.string.registration_error) : message);
                            } else {
                                String msg = message.isEmpty()
                                        ? mContext.getString(R.string.registration_error)
                                        : message;
                                // If the code maps to a built field, showFieldError shows the
                                // message there and re-enables the button, and the method ends.
                                // Otherwise a generic validation message is shown.
                                if (showFieldError(fieldForErrorCode(errorCode), msg)) return;
                                sendOtpButton.setEnabled(true);
                                GameUtils.showValidation(mContext,
                                        message.isEmpty() ? mContext.getString(R.string.registration_error) : message);
                            }
                        } catch (Exception e) {
                            sendOtpButton.setEnabled(true);
                            GameUtils.showValidation(mContext, mContext.getString(R.string.error_request_failed));
                        }
                    });
                }
            });
        } catch (Exception e) {
            // Reached when building the payload throws, or when callAPI throws before any callback
            // runs. The loading indicator and the button are restored here.
            GameSDK.hideLoading();
            sendOtpButton.setEnabled(true);
            GameUtils.showValidation(mContext, mContext.getString(R.string.error_request_failed));
        }
    }

    /**
     * Builds the phone input directly instead of through createLabelAndInput, so it can share one
     * horizontal row with the Send OTP button. The input takes weight 1 and the button a fixed 72
     * dp.
     */
    private void createPhoneRowWithOtp(LinearLayout contentLayout) {
        TextView label = new TextView(mContext);
        label.setText(mContext.getString(R.string.label_phone));
        label.setTextColor(GameConstant.COLOR_TEXT_SECONDARY);
        label.setTextSize(11);
        label.setTypeface(GameUtils.getCustomFont(mContext), Typeface.BOLD);
        LinearLayout.LayoutParams labelParams = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.WRAP_CONTENT,
                LinearLayout.LayoutParams.WRAP_CONTENT);
        labelParams.setMargins(0, 0, 0, GameUtils.convertDpToPixel(4, mContext));
        label.setLayoutParams(labelParams);
        contentLayout.addView(label);

        LinearLayout row = new LinearLayout(mContext);
        row.setOrientation(LinearLayout.HORIZONTAL);
        LinearLayout.LayoutParams rowParams = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT,
                GameUtils.convertDpToPixel(32, mContext));
        rowParams.setMargins(0, 0, 0, GameUtils.convertDpToPixel(4, mContext));
        row.setLayoutParams(rowParams);

        phoneInput = new EditText(mContext);
        phoneInput.setHint(mContext.getString(R.string.hint_phone));
        // TYPE_CLASS_PHONE brings up the numeric phone keyboard. The format is checked later with
        // Patterns.PHONE.
        phoneInput.setInputType(InputType.TYPE_CLASS_PHONE);
        phoneInput.setImeOptions(EditorInfo.IME_ACTION_NEXT);
        phoneInput.setSingleLine(true);
        phoneInput.setTypeface(GameUtils.getCustomFontLight(mContext));
        phoneInput.setTextSize(11);
        phoneInput.setPadding(GameUtils.convertDpToPixel(8, mContext), GameUtils.convertDpToPixel(8, mContext),
                GameUtils.convertDpToPixel(8, mContext), GameUtils.convertDpToPixel(8, mContext));
        phoneInput.setBackground(GameUtils.createInputBackground(mContext));
        phoneInput.setHintTextColor(Color.parseColor("#BBBBBB"));
        Drawable phoneIcon = mContext.getResources().getDrawable(R.drawable.ic_call, null);
        int phoneIconSize = GameUtils.convertDpToPixel(16, mContext);
        phoneIcon.setBounds(0, 0, phoneIconSize, phoneIconSize);
        phoneIcon.setTint(0xFF999999);
        phoneInput.setCompoundDrawablesRelative(phoneIcon, null, null, null);
        phoneInput.setCompoundDrawablePadding(GameUtils.convertDpToPixel(8, mContext));
        LinearLayout.LayoutParams inputParams = new LinearLayout.LayoutParams(
                0, LinearLayout.LayoutParams.MATCH_PARENT, 1.0f);
        phoneInput.setLayoutParams(inputParams);
        row.addView(phoneInput);

        // The Send OTP button, the OTP label and the OTP input are created only when
        // phoneOtpRequired is set. Otherwise all three stay null.
        if (GameConstant.phoneOtpRequired) {
            sendOtpButton = new Button(mContext);
            sendOtpButton.setText(mContext.getString(R.string.button_send_otp));
            sendOtpButton.setTextColor(Color.WHITE);
            sendOtpButton.setTextSize(10);
            sendOtpButton.setTypeface(GameUtils.getCustomFont(mContext), Typeface.BOLD);
            // A null transformation method shows the label exactly as written, without the default
            // Button capitalisation. A null StateListAnimator with zero elevation removes the
            // raised press effect.
            sendOtpButton.setTransformationMethod(null);
            sendOtpButton.setPadding(0, 0, 0, 0);
            sendOtpButton.setElevation(0);
            sendOtpButton.setStateListAnimator(null);
            GradientDrawable otpBtnBg = new GradientDrawable();
            otpBtnBg.setColor(GameConstant.COLOR_BUTTON_PRIMARY);
            otpBtnBg.setCornerRadius(GameUtils.convertDpToPixel(4, mContext));
            sendOtpButton.setBackground(otpBtnBg);
            LinearLayout.LayoutParams btnParams = new LinearLayout.LayoutParams(
                    GameUtils.convertDpToPixel(72, mContext), LinearLayout.LayoutParams.MATCH_PARENT);
            btnParams.setMargins(GameUtils.convertDpToPixel(8, mContext), 0, 0, 0);
            sendOtpButton.setLayoutParams(btnParams);
            row.addView(sendOtpButton);
        }
        contentLayout.addView(row);

        if (GameConstant.phoneOtpRequired) {
            otpLabel = new TextView(mContext);
            otpLabel.setText(mContext.getString(R.string.label_otp));
            otpLabel.setTextColor(GameConstant.COLOR_TEXT_SECONDARY);
            otpLabel.setTextSize(11);
            otpLabel.setTypeface(GameUtils.getCustomFont(mContext), Typeface.BOLD);
            LinearLayout.LayoutParams otpLabelParams = new LinearLayout.LayoutParams(
                    LinearLayout.LayoutParams.WRAP_CONTENT,
                    LinearLayout.LayoutParams.WRAP_CONTENT);
            otpLabelParams.setMargins(0, GameUtils.convertDpToPixel(8, mContext), 0, GameUtils.convertDpToPixel(4, mContext));
            otpLabel.setLayoutParams(otpLabelParams);
            // GONE takes up no layout space, so the OTP rows appear only after a successful send.
            otpLabel.setVisibility(View.GONE);
            contentLayout.addView(otpLabel);
        }

        if (GameConstant.phoneOtpRequired) {
            otpInput = new EditText(mContext);
            otpInput.setHint(mContext.getString(R.string.hint_otp));
            otpInput.setInputType(InputType.TYPE_CLASS_NUMBER);
            otpInput.setImeOptions(EditorInfo.IME_ACTION_NEXT);
            otpInput.setSingleLine(true);
            otpInput.setTypeface(GameUtils.getCustomFontLight(mContext));
            otpInput.setTextSize(11);
            otpInput.setPadding(GameUtils.convertDpToPixel(8, mContext), GameUtils.convertDpToPixel(8, mContext),
                    GameUtils.convertDpToPixel(8, mContext), GameUtils.convertDpToPixel(8, mContext));
            otpInput.setBackground(GameUtils.createInputBackground(mContext));
            otpInput.setHintTextColor(Color.parseColor("#BBBBBB"));
            LinearLayout.LayoutParams otpParams = new LinearLayout.LayoutParams(
                    LinearLayout.LayoutParams.MATCH_PARENT, GameUtils.convertDpToPixel(32, mContext));
            otpParams.setMargins(0, 0, 0, GameUtils.convertDpToPixel(12, mContext));
            otpInput.setLayoutParams(otpParams);
            otpInput.setVisibility(View.GONE);
            contentLayout.addView(otpInput);
        }
    }

    /**
     * The date field is read-only: TYPE_NULL and no focus mean a tap opens a DatePickerDialog
     * instead of a keyboard. Because it cannot take focus, its errors are shown as toasts.
     */
    private void createDobField(LinearLayout contentLayout) {
        TextView label = new TextView(mContext);
        label.setText(mContext.getString(R.string.label_birth_date));
        label.setTextColor(GameConstant.COLOR_TEXT_SECONDARY);
        label.setTextSize(11);
        label.setTypeface(GameUtils.getCustomFont(mContext), Typeface.BOLD);
        LinearLayout.LayoutParams labelParams = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.WRAP_CONTENT,
                LinearLayout.LayoutParams.WRAP_CONTENT
        );
        labelParams.setMargins(0, 0, 0, GameUtils.convertDpToPixel(4, mContext));
        label.setLayoutParams(labelParams);

        dobInput = new EditText(mContext);
        dobInput.setHint(mContext.getString(R.string.hint_dob));
        dobInput.setInputType(InputType.TYPE_NULL);
        dobInput.setFocusable(false);
        dobInput.setFocusableInTouchMode(false);
        dobInput.setClickable(true);
        dobInput.setCursorVisible(false);
        dobInput.setSingleLine(true);
        dobInput.setTypeface(GameUtils.getCustomFontLight(mContext));
        dobInput.setTextSize(11);
        dobInput.setPadding(GameUtils.convertDpToPixel(8, mContext), GameUtils.convertDpToPixel(8, mContext),
                GameUtils.convertDpToPixel(8, mContext), GameUtils.convertDpToPixel(8, mContext));
        dobInput.setBackground(GameUtils.createInputBackground(mContext));
        dobInput.setHintTextColor(Color.parseColor("#BBBBBB"));
        Drawable calIcon = mContext.getResources().getDrawable(R.drawable.ic_calendar, null);
        int calIconSize = GameUtils.convertDpToPixel(16, mContext);
        calIcon.setBounds(0, 0, calIconSize, calIconSize);
        calIcon.setTint(0xFF999999);
        dobInput.setCompoundDrawablesRelative(calIcon, null, null, null);
        dobInput.setCompoundDrawablePadding(GameUtils.convertDpToPixel(8, mContext));
        LinearLayout.LayoutParams dobParams = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT,
                GameUtils.convertDpToPixel(32, mContext)
        );
        dobParams.setMargins(0, 0, 0, GameUtils.convertDpToPixel(12, mContext));
        dobInput.setLayoutParams(dobParams);

        dobInput.setOnClickListener(v -> {
            Calendar calendar = Calendar.getInstance();
            int year = calendar.get(Calendar.YEAR);
            int month = calendar.get(Calendar.MONTH);
            int day = calendar.get(Calendar.DAY_OF_MONTH);

            // Pre-fill existing value if any
            String existing = dobInput.getText().toString().trim();
            // An earlier pick is reused only when the text matches yyyy-MM-dd. Calendar months are
            // zero-based, so "2001-07-15" opens on year 2001, month index 6, day 15. Any other
            // text opens on today.
            if (existing.matches("^\\d{4}-\\d{2}-\\d{2}$")) {
                String[] parts = existing.split("-");
                year = Integer.parseInt(parts[0]);
                month = Integer.parseInt(parts[1]) - 1;
                day = Integer.parseInt(parts[2]);
            }

            // Max date: minus min age
            Calendar maxCal = Calendar.getInstance();
            // The latest selectable date is today minus the minimum age in years. For example, a
            // minimum age of 18 caps the picker at today's date 18 years back, and a minimum age
            // of 0 caps it at today.
            if (GameConstant.minRegistrationAge > 0) {
                maxCal.add(Calendar.YEAR, -GameConstant.minRegistrationAge);
            }

            DatePickerDialog dpd = new DatePickerDialog(mContext, (view, y, m, d) -> {
                // m + 1 converts back to a 1-based month with zero padding. For example, (2001, 6,
                // 5) becomes "2001-07-05", the same format the regex above parses and the value
                // sent as dob.
                dobInput.setText(String.format("%04d-%02d-%02d", y, m + 1, d));
            }, year, month, day);
            dpd.getDatePicker().setMaxDate(maxCal.getTimeInMillis());
            dpd.show();
        });

        contentLayout.addView(label);
        contentLayout.addView(dobInput);
    }

    /**
     * Like the date field, this input is read-only and opens a picker on tap. The chosen year is
     * kept in selectedBirthYear rather than parsed back from the text.
     */
    private void createBirthYearField(LinearLayout contentLayout) {
        TextView label = new TextView(mContext);
        label.setText(mContext.getString(R.string.label_birth_year));
        label.setTextColor(GameConstant.COLOR_TEXT_SECONDARY);
        label.setTextSize(11);
        label.setTypeface(GameUtils.getCustomFont(mContext), Typeface.BOLD);
        LinearLayout.LayoutParams labelParams = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.WRAP_CONTENT,
                LinearLayout.LayoutParams.WRAP_CONTENT
        );
        labelParams.setMargins(0, 0, 0, GameUtils.convertDpToPixel(4, mContext));
        label.setLayoutParams(labelParams);

        birthYearInput = new EditText(mContext);
        birthYearInput.setHint(mContext.getString(R.string.hint_birth_year));
        birthYearInput.setInputType(InputType.TYPE_NULL);
        birthYearInput.setFocusable(false);
        birthYearInput.setFocusableInTouchMode(false);
        birthYearInput.setClickable(true);
        birthYearInput.setCursorVisible(false);
        birthYearInput.setSingleLine(true);
        birthYearInput.setTypeface(GameUtils.getCustomFontLight(mContext));
        birthYearInput.setTextSize(11);
        birthYearInput.setPadding(GameUtils.convertDpToPixel(8, mContext), GameUtils.convertDpToPixel(8, mContext),
                GameUtils.convertDpToPixel(8, mContext), GameUtils.convertDpToPixel(8, mContext));
        birthYearInput.setBackground(GameUtils.createInputBackground(mContext));
        birthYearInput.setHintTextColor(Color.parseColor("#BBBBBB"));
        Drawable calendarIcon = mContext.getResources().getDrawable(R.drawable.ic_calendar, null);
        int calendarIconSize = GameUtils.convertDpToPixel(16, mContext);
        calendarIcon.setBounds(0, 0, calendarIconSize, calendarIconSize);
        calendarIcon.setTint(0xFF999999);
        birthYearInput.setCompoundDrawablesRelative(calendarIcon, null, null, null);
        birthYearInput.setCompoundDrawablePadding(GameUtils.convertDpToPixel(8, mContext));
        LinearLayout.LayoutParams yearParams = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT,
                GameUtils.convertDpToPixel(32, mContext)
        );
        yearParams.setMargins(0, 0, 0, GameUtils.convertDpToPixel(12, mContext));
        birthYearInput.setLayoutParams(yearParams);

        birthYearInput.setOnClickListener(v -> showBirthYearPicker());

        contentLayout.addView(label);
        contentLayout.addView(birthYearInput);
    }

    /**
     * The range runs from 100 years ago to the current year minus the minimum age. With current
     * year Y and minimum age 18, that is Y-100 to Y-18. The wheel starts on the last pick, or on
     * the latest allowed year when nothing has been picked.
     */
    private void showBirthYearPicker() {
        int currentYear = Calendar.getInstance().get(Calendar.YEAR);
        int maxYear = currentYear - GameConstant.minRegistrationAge;

        NumberPicker picker = new NumberPicker(mContext);
        picker.setMinValue(currentYear - 100);
        picker.setMaxValue(maxYear);
        picker.setValue(selectedBirthYear > 0 ? selectedBirthYear : maxYear);
        // Without wrapping, scrolling stops at both ends instead of jumping from the oldest year
        // to the youngest.
        picker.setWrapSelectorWheel(false);

        new AlertDialog.Builder(mContext)
                .setTitle(mContext.getString(R.string.label_birth_year))
                .setView(picker)
                .setPositiveButton(android.R.string.ok, (dialog, which) -> {
                    // Only OK commits a value. Cancel leaves both selectedBirthYear and the text
                    // unchanged.
                    selectedBirthYear = picker.getValue();
                    birthYearInput.setText(String.valueOf(selectedBirthYear));
                })
                .setNegativeButton(android.R.string.cancel, null)
                .show();
    }

    /**
     * Lays out one row: a 40 percent container holding the card-type spinner with an arrow icon on
     * top, and a 60 percent number input. The spinner's 24 dp end padding keeps its text clear of
     * the arrow.
     */
    private void createIdentityCardRow(LinearLayout contentLayout) {
        TextView cardLabel = new TextView(mContext);
        cardLabel.setText(mContext.getString(R.string.label_identity_card));
        cardLabel.setTextColor(GameConstant.COLOR_TEXT_SECONDARY);
        cardLabel.setTextSize(11);
        cardLabel.setTypeface(GameUtils.getCustomFont(mContext), Typeface.BOLD);
        LinearLayout.LayoutParams cardLabelParams = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.WRAP_CONTENT,
                LinearLayout.LayoutParams.WRAP_CONTENT
        );
        cardLabelParams.setMargins(0, 0, 0, GameUtils.convertDpToPixel(4, mContext));
        cardLabel.setLayoutParams(cardLabelParams);
        contentLayout.addView(cardLabel);

        LinearLayout cardRow = new LinearLayout(mContext);
        cardRow.setOrientation(LinearLayout.HORIZONTAL);
        LinearLayout.LayoutParams cardRowParams = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT,
                GameUtils.convertDpToPixel(32, mContext)
        );
        cardRowParams.setMargins(0, 0, 0, GameUtils.convertDpToPixel(12, mContext));
        cardRow.setLayoutParams(cardRowParams);

        identityCardTypeSpinner = new Spinner(mContext, Spinner.MODE_DROPDOWN);

        String[] cardTypeOptions = {
                mContext.getString(R.string.id_type_cccd),
                mContext.getString(R.string.id_type_passport)
        };
        // The order of the options defines the type code: position 0 maps to 1 and position 1 to
        // 2. The override restyles only the closed spinner view. Dropdown rows use the platform's
        // default dropdown item.
        ArrayAdapter<String> adapter = new ArrayAdapter<String>(mContext,
                android.R.layout.simple_spinner_item, cardTypeOptions) {
            @Override
            public View getView(int position, View convertView, android.view.ViewGroup parent) {
                TextView view = (TextView) super.getView(position, convertView, parent);
                view.setTextSize(11);
                view.setTypeface(GameUtils.getCustomFontLight(mContext));
                Drawable icon = mContext.getResources().getDrawable(R.drawable.ic_user, null);
                int iconSize = GameUtils.convertDpToPixel(14, mContext);
                icon.setBounds(0, 0, iconSize, iconSize);
                view.setCompoundDrawablesRelative(icon, null, null, null);
                view.setCompoundDrawablePadding(GameUtils.convertDpToPixel(6, mContext));
                return view;
            }
        };
        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        identityCardTypeSpinner.setAdapter(adapter);
        identityCardTypeSpinner.setBackground(GameUtils.createInputBackground(mContext));
        identityCardTypeSpinner.setPadding(GameUtils.convertDpToPixel(8, mContext),
                0, GameUtils.convertDpToPixel(24, mContext), 0);
        // RelativeLayout params are used because the spinner's parent is spinnerContainer, a
        // RelativeLayout.
        RelativeLayout.LayoutParams spinnerParams = new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.MATCH_PARENT,
                RelativeLayout.LayoutParams.MATCH_PARENT
        );
        identityCardTypeSpinner.setLayoutParams(spinnerParams);
        identityCardTypeSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // Keeps the stored type in step with the visible choice and swaps the number hint
                // between ID and passport. The null check is needed because this listener is
                // attached before identityCardNumberInput is created.
                selectedIdentityCardType = position + 1;
                if (identityCardNumberInput != null) {
                    identityCardNumberInput.setHint(position == 0
                            ? mContext.getString(R.string.hint_id_number)
                            : mContext.getString(R.string.hint_passport_number));
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }
        });

        identityCardNumberInput = new EditText(mContext);
        identityCardNumberInput.setHint(mContext.getString(R.string.hint_id_number));
        identityCardNumberInput.setInputType(InputType.TYPE_CLASS_TEXT);
        identityCardNumberInput.setImeOptions(EditorInfo.IME_ACTION_NEXT);
        identityCardNumberInput.setSingleLine(true);
        identityCardNumberInput.setTypeface(GameUtils.getCustomFontLight(mContext));
        identityCardNumberInput.setTextSize(11);
        identityCardNumberInput.setPadding(GameUtils.convertDpToPixel(8, mContext),
                GameUtils.convertDpToPixel(8, mContext), GameUtils.convertDpToPixel(8, mContext),
                GameUtils.convertDpToPixel(8, mContext));
        identityCardNumberInput.setBackground(GameUtils.createInputBackground(mContext));
        identityCardNumberInput.setHintTextColor(Color.parseColor("#BBBBBB"));
        Drawable userIcon = mContext.getResources().getDrawable(R.drawable.ic_user, null);
        int userIconSize = GameUtils.convertDpToPixel(16, mContext);
        userIcon.setBounds(0, 0, userIconSize, userIconSize);
        identityCardNumberInput.setCompoundDrawablesRelative(userIcon, null, null, null);
        identityCardNumberInput.setCompoundDrawablePadding(GameUtils.convertDpToPixel(8, mContext));
        LinearLayout.LayoutParams idNumberParams = new LinearLayout.LayoutParams(
                0,
                LinearLayout.LayoutParams.MATCH_PARENT,
                0.6f
        );
        identityCardNumberInput.setLayoutParams(idNumberParams);


        RelativeLayout spinnerContainer = new RelativeLayout(mContext);
        LinearLayout.LayoutParams containerParams = new LinearLayout.LayoutParams(
                0,
                LinearLayout.LayoutParams.MATCH_PARENT,
                0.4f
        );
        containerParams.setMargins(0, 0, GameUtils.convertDpToPixel(4, mContext), 0);
        spinnerContainer.setLayoutParams(containerParams);


        // The arrow is added after the spinner, so it draws on top at the container's end. Making
        // it non-clickable lets taps on it reach the spinner underneath.
        ImageView dropdownArrow = new ImageView(mContext);
        dropdownArrow.setImageResource(R.drawable.ic_down);
        dropdownArrow.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
        dropdownArrow.setFocusable(false);
        dropdownArrow.setClickable(false);
        int arrowSize = GameUtils.convertDpToPixel(16, mContext);
        RelativeLayout.LayoutParams arrowParams = new RelativeLayout.LayoutParams(arrowSize, arrowSize);
        arrowParams.addRule(RelativeLayout.ALIGN_PARENT_END);
        arrowParams.addRule(RelativeLayout.CENTER_VERTICAL);
        arrowParams.setMargins(0, 0, GameUtils.convertDpToPixel(4, mContext), 0);
        dropdownArrow.setLayoutParams(arrowParams);

        spinnerContainer.addView(identityCardTypeSpinner);
        spinnerContainer.addView(dropdownArrow);

        cardRow.addView(spinnerContainer);
        cardRow.addView(identityCardNumberInput);
        contentLayout.addView(cardRow);
    }

    /**
     * Builds a RelativeLayout with the EditText filling it and the visibility toggle overlaid at
     * the end. The 36 dp end padding keeps text from running under the 20 dp toggle and its 8 dp
     * margin. fieldType decides which field pair is assigned, and any other value assigns neither.
     */
    private void createPasswordField(LinearLayout contentLayout, String labelText,
                                     String fieldType, String toggleType, String hint) {
        TextView label = new TextView(mContext);
        label.setText(labelText);
        label.setTextColor(GameConstant.COLOR_TEXT_SECONDARY);
        label.setTextSize(11);
        label.setTypeface(GameUtils.getCustomFont(mContext), Typeface.BOLD);
        LinearLayout.LayoutParams labelParams = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.WRAP_CONTENT,
                LinearLayout.LayoutParams.WRAP_CONTENT
        );
        labelParams.setMargins(0, 0, 0, GameUtils.convertDpToPixel(4, mContext));
        label.setLayoutParams(labelParams);

        RelativeLayout passwordLayout = new RelativeLayout(mContext);
        LinearLayout.LayoutParams passwordLayoutParams = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT,
                GameUtils.convertDpToPixel(32, mContext)
        );
        passwordLayoutParams.setMargins(0, 0, 0, GameUtils.convertDpToPixel(12, mContext));
        passwordLayout.setLayoutParams(passwordLayoutParams);

        EditText passwordInputField = new EditText(mContext);
        // The password variation starts the text masked, which matches the initial false
        // visibility flags and the ic_eye_off icon.
        passwordInputField.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
        passwordInputField.setImeOptions(EditorInfo.IME_ACTION_NEXT);
        passwordInputField.setSingleLine(true);
        passwordInputField.setTextSize(11);
        passwordInputField.setTypeface(GameUtils.getCustomFontLight(mContext));
        passwordInputField.setHint(hint);
        passwordInputField.setPadding(GameUtils.convertDpToPixel(8, mContext),
                GameUtils.convertDpToPixel(8, mContext),
                GameUtils.convertDpToPixel(36, mContext),
                GameUtils.convertDpToPixel(8, mContext));
        passwordInputField.setBackground(GameUtils.createInputBackground(mContext));
        passwordInputField.setHintTextColor(Color.parseColor("#BBBBBB"));
        // The WithIntrinsicBounds variant sizes the lock icon from the drawable itself, so no
        // setBounds call is needed, unlike the icons in createLabelAndInput.
        passwordInputField.setCompoundDrawablesRelativeWithIntrinsicBounds(R.drawable.ic_lock, 0, 0, 0);
        passwordInputField.setCompoundDrawablePadding(GameUtils.convertDpToPixel(8, mContext));
        passwordInputField.setLayoutParams(new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.MATCH_PARENT,
                RelativeLayout.LayoutParams.MATCH_PARENT
        ));

        ImageView toggleButton = new ImageView(mContext);
        toggleButton.setImageResource(getResourceId("drawable", "ic_eye_off"));
        toggleButton.setContentDescription(mContext.getString(R.string.content_desc_toggle_password));
        toggleButton.setFocusable(false);
        toggleButton.setFocusableInTouchMode(false);
        RelativeLayout.LayoutParams toggleParams = new RelativeLayout.LayoutParams(
                GameUtils.convertDpToPixel(20, mContext),
                GameUtils.convertDpToPixel(20, mContext)
        );
        toggleParams.addRule(RelativeLayout.ALIGN_PARENT_END);
        toggleParams.addRule(RelativeLayout.CENTER_VERTICAL);
        toggleParams.setMargins(0, 0, GameUtils.convertDpToPixel(8, mContext), 0);
        toggleButton.setLayoutParams(toggleParams);

        if ("passwordInput".equals(fieldType)) {
            this.passwordInput = passwordInputField;
            this.passwordToggle = toggleButton;
        } else if ("confirmPasswordInput".equals(fieldType)) {
            this.confirmPasswordInput = passwordInputField;
            this.confirmPasswordToggle = toggleButton;
        }

        passwordLayout.addView(passwordInputField);
        passwordLayout.addView(toggleButton);
        contentLayout.addView(label);
        contentLayout.addView(passwordLayout);
    }

    private void createTermsCheckbox(LinearLayout contentLayout) {
        LinearLayout checkboxLayout = new LinearLayout(mContext);
        checkboxLayout.setOrientation(LinearLayout.HORIZONTAL);
        checkboxLayout.setGravity(Gravity.CENTER_VERTICAL);
        checkboxLayout.setLayoutParams(new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.WRAP_CONTENT
        ));

        termsCheckbox = new CheckBox(mContext);
        // 0xFF4A90E2 is the opaque blue used for both the checkbox tint and the link text below.
        termsCheckbox.setButtonTintList(ColorStateList.valueOf(0xFF4A90E2));
        // The box starts checked. validateForm blocks registration only when the user unticks it,
        // and clearForm ticks it again.
        termsCheckbox.setChecked(true);
        LinearLayout.LayoutParams checkboxParams = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.WRAP_CONTENT,
                LinearLayout.LayoutParams.WRAP_CONTENT
        );
        checkboxParams.setMargins(0, 0, GameUtils.convertDpToPixel(8, mContext), 0);
        termsCheckbox.setLayoutParams(checkboxParams);

        TextView termsText = new TextView(mContext);
        String fullText = mContext.getString(R.string.terms_full_text);
        String clickableText = mContext.getString(R.string.terms_clickable_text);
        SpannableString spannableString = new SpannableString(fullText);
        // The clickable resource string must occur inside the full text. If it does not, indexOf
        // returns -1 and setSpan throws for the negative start.
        int startIndex = fullText.indexOf(clickableText);
        int endIndex = startIndex + clickableText.length();
        spannableString.setSpan(new android.text.style.ClickableSpan() {
            @Override
            public void onClick(View widget) {
                onTermsAndConditionsClick();
            }
        }, startIndex, endIndex, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        spannableString.setSpan(new ForegroundColorSpan(0xFF4A90E2),
                startIndex, endIndex, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        spannableString.setSpan(new android.text.style.UnderlineSpan(),
                startIndex, endIndex, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        termsText.setText(spannableString);
        // LinkMovementMethod is what routes taps to the ClickableSpan. Without it, the link text
        // would not react.
        termsText.setMovementMethod(LinkMovementMethod.getInstance());
        termsText.setTextColor(Color.BLACK);
        termsText.setTextSize(12);
        termsText.setTypeface(GameUtils.getCustomFontLight(mContext));
        termsText.setLayoutParams(new LinearLayout.LayoutParams(
                0,
                LinearLayout.LayoutParams.WRAP_CONTENT,
                1.0f
        ));

        checkboxLayout.addView(termsCheckbox);
        checkboxLayout.addView(termsText);
        contentLayout.addView(checkboxLayout);
    }

    public void onTermsAndConditionsClick() {
        // Opens a web view dialog on top of this one, passing 1 as its second argument.
        new DialogWebview(mContext, 1).show();
    }

    private void createRegisterButton(LinearLayout contentLayout) {
        registerButton = new Button(mContext);
        registerButton.setText(mContext.getString(R.string.button_register));
        registerButton.setTextColor(Color.WHITE);
        registerButton.setTextSize(12);
        registerButton.setTypeface(GameUtils.getCustomFont(mContext), Typeface.BOLD);
        registerButton.setTransformationMethod(null);
        registerButton.setPadding(0, 0, 0, 0);
        registerButton.setElevation(0);
        registerButton.setStateListAnimator(null);
        // The 24 dp value is used only as the corner radius. The button itself is 44 dp tall, and
        // a radius of at least half that height (22 dp) gives fully rounded ends.
        int buttonHeight = GameUtils.convertDpToPixel(24, mContext);

        GradientDrawable btnBg = new GradientDrawable();
        btnBg.setColor(GameConstant.COLOR_BUTTON_PRIMARY);
        btnBg.setCornerRadius(buttonHeight);
        registerButton.setBackground(btnBg);
        LinearLayout.LayoutParams registerParams = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT,
                GameUtils.convertDpToPixel(44,mContext)
        );
        registerParams.gravity = Gravity.CENTER;
        registerParams.topMargin = GameUtils.convertDpToPixel(8, mContext);
        registerParams.bottomMargin = GameUtils.convertDpToPixel(12, mContext);
        registerButton.setLayoutParams(registerParams);

        contentLayout.addView(registerButton);
    }

    private int getResourceId(String type, String name) {
        // Returns 0 when no resource with that name and type exists in the app's package.
        return mContext.getResources().getIdentifier(name, type, mContext.getPackageName());
    }

    /**
     * Worked example for a phone in portrait with sW 1080 and sH 2340: dialogW starts at 1080, the
     * limits are min 324 and max 810, and the result is 810. In landscape, or on a tablet, the
     * start value is sW times the DPI factor before the same 30 percent floor and 75 or 90 percent
     * cap are applied. This only updates the fields. Layout params already built from the old
     * dialogW are left as they were.
     */
    public void SwitchScreen(int sW, int sH) {
        // A square screen (sW == sH) counts as portrait, which picks the 75 percent cap.
        isPortrait = sW <= sH;

        float dpiScale = GameUtils.getDPIScaleFactor(mContext);

        // Calculate dialog width based on orientation
        if (GameUtils.isTablet(mContext)) {
            // Tablet: scale width by DPI factor
            dialogW = (int) (sW * dpiScale);
        } else {
            // Phone: calculate appropriate size
            if (sW > sH) {
                // Landscape: use dpiScale for width
                dialogW = (int) (sW * dpiScale);
            } else {
                // Portrait: use full screen width
                dialogW = sW;
            }
        }

        // Calculate max width (75% of screen width in portrait, 90% in landscape)
        int maxWidth = isPortrait ? (int) (sW * 0.75f) : (int) (sW * 0.90f);

        // Calculate min width (30% of screen width)
        int minWidth = (int) (sW * 0.30f);

        // Apply min/max constraints
        dialogW = Math.max(minWidth, Math.min(maxWidth, dialogW));

        Log.d(TAG, "Final dialogW: " + dialogW + " (min: " + minWidth + ", max: " + maxWidth + "), sW: " + sW + ", sH: " + sH + ", isPortrait: " + isPortrait);

        dialogH = dialogW; // Height mirrors width
    }

    /**
     * Returns every built field to its starting state and sets focus on the first field: full name
     * when enabled, otherwise username. Null checks let it run whatever combination of flags built
     * the form.
     */
    private void clearForm() {
        // Clear text fields
        if (usernameInput != null) {
            usernameInput.setText("");
            if (!GameConstant.fullNameEnabled) {
                usernameInput.requestFocus();
            }
        }
        if (fullNameInput != null) {
            fullNameInput.setText("");
            fullNameInput.setError(null);
            if (GameConstant.fullNameEnabled) {
                fullNameInput.requestFocus();
            }
        }
        if (passwordInput != null) {
            passwordInput.setText("");
            // Reset password visibility to hidden
            passwordInput.setTransformationMethod(android.text.method.PasswordTransformationMethod.getInstance());
            if (passwordToggle != null) {
                passwordToggle.setImageResource(R.drawable.ic_eye_off);
            }
            isPasswordVisible = false;
        }
        if (confirmPasswordInput != null) {
            confirmPasswordInput.setText("");
            // Reset confirm password visibility to hidden
            confirmPasswordInput.setTransformationMethod(android.text.method.PasswordTransformationMethod.getInstance());
            if (confirmPasswordToggle != null) {
                confirmPasswordToggle.setImageResource(R.drawable.ic_eye_off);
            }
            isConfirmPasswordVisible = false;
        }
        if (identityCardNumberInput != null) {
            identityCardNumberInput.setText("");
            identityCardNumberInput.setError(null);
        }
        if (phoneInput != null) {
            phoneInput.setText("");
            phoneInput.setError(null);
        }
        if (emailInput != null) {
            emailInput.setText("");
            emailInput.setError(null);
        }
        if (dobInput != null) {
            dobInput.setText("");
            dobInput.setError(null);
        }
        if (birthYearInput != null) {
            birthYearInput.setText("");
            birthYearInput.setError(null);
        }
        // Resetting to 0 makes validation demand a fresh birth-year pick.
        selectedBirthYear = 0;

        // Clear spinner selection
        if (identityCardTypeSpinner != null) {
            // selectedIdentityCardType is also set to 1 directly, so the stored type is correct at
            // once and does not depend on when the spinner's listener runs.
            identityCardTypeSpinner.setSelection(0);
            selectedIdentityCardType = 1;
        }

        // Reset identity card number hint to the default type
        if (identityCardNumberInput != null) {
            identityCardNumberInput.setHint(mContext.getString(R.string.hint_id_number));
        }

        // Check and reset terms checkbox
        if (termsCheckbox != null) {
            termsCheckbox.setChecked(true);
        }

        // The timer is cancelled before the button is re-enabled and relabelled, so a pending tick
        // cannot overwrite the restored label.
        if (otpCountDownTimer != null) {
            otpCountDownTimer.cancel();
            otpCountDownTimer = null;
        }
        if (otpInput != null) {
            otpInput.setText("");
            otpInput.setError(null);
            otpInput.setVisibility(View.GONE);
        }
        if (otpLabel != null) otpLabel.setVisibility(View.GONE);
        if (sendOtpButton != null) {
            sendOtpButton.setEnabled(true);
            sendOtpButton.setText(mContext.getString(R.string.button_send_otp));
        }
        // After this reset, no OTP is required or sent until a new send succeeds.
        isOtpSent = false;

        // Clear any validation errors
        if (usernameInput != null) usernameInput.setError(null);
        if (passwordInput != null) passwordInput.setError(null);
        if (confirmPasswordInput != null) confirmPasswordInput.setError(null);

        Log.d(TAG, "Form cleared successfully");
    }

    /**
     * The form is always cleared first. The dialog is shown only when no access token is stored
     * and it is not already on screen. When a token exists, only a debug line is logged.
     */
    public void showDialog() {
        clearForm();
        if (!TextUtils.isEmpty(GameUtils.getAccessToken(mContext))) {
            Log.d(TAG, "Access token already present");
        } else {
            if (!isShowing()) {
                show();
            }
        }
    }

    @Override
    public void dismiss() {
        // Every exit path goes through here, both the close button and successful registration.
        // Cancelling the timer stops it from updating the button of a closed dialog.
        if (otpCountDownTimer != null) {
            otpCountDownTimer.cancel();
            otpCountDownTimer = null;
        }
        super.dismiss();
    }

    /**
     * Not calling super keeps the dialog open when back is pressed. The close button, which leads
     * to login, is the user's exit.
     */
    @Override
    public void onBackPressed() {
        // Back press is ignored
    }

    /**
     * Validates all required fields before sending OTP.
     * If any field is invalid, it shows an error and returns false.
     * @return true if all fields are valid, false otherwise.
     */
    private boolean validateFieldsBeforeOtp() {
        // The checks run in form order, and the first failure ends validation. The GameUtils
        // helpers return true when a check fails, which is why each one is followed by return
        // false.
        if (GameConstant.fullNameEnabled && GameUtils.checkEmptyAndFocus(mContext, fullNameInput, R.string.validation_full_name_required)) {
            return false;
        }
        if (GameUtils.checkEmptyAndFocus(mContext, usernameInput, R.string.validation_username_required)) {
            return false;
        }
        if (GameUtils.checkEmptyAndFocus(mContext, passwordInput, R.string.validation_password_required)) {
            return false;
        }
        if (GameUtils.checkPassword(mContext, passwordInput, 6)) {
            return false;
        }
        if (GameUtils.checkEmptyAndFocus(mContext, confirmPasswordInput, R.string.validation_confirm_password_required)) {
            return false;
        }
        if (GameUtils.checkPasswordsMatch(mContext, passwordInput, confirmPasswordInput, R.string.validation_passwords_not_match)) {
            return false;
        }
        if (GameConstant.dobEnabled) {
            // A missing date of birth is reported with a toast rather than a field error, because
            // the date field cannot take focus.
            if (dobInput.getText().toString().trim().isEmpty()) {
                GameUtils.showToast(mContext, mContext.getString(R.string.validation_birth_date_required));
                return false;
            }
        } else if (GameConstant.minRegistrationAge > 0) {
            if (selectedBirthYear == 0) {
                GameUtils.showToast(mContext, mContext.getString(R.string.validation_birth_year_required));
                return false;
            }
            int currentYear = java.util.Calendar.getInstance().get(java.util.Calendar.YEAR);
            // The age is computed from years only. For example, with minimum age 18, a year
            // exactly 18 below the current year gives 18, which is not less than 18, so it passes.
            if (currentYear - selectedBirthYear < GameConstant.minRegistrationAge) {
                GameUtils.showToast(mContext, String.format(
                        mContext.getString(R.string.validation_birth_year_underage), GameConstant.minRegistrationAge));
                return false;
            }
        }
        if (GameConstant.identityCardEnabled && GameUtils.checkEmptyAndFocus(mContext, identityCardNumberInput, R.string.validation_id_number_required)) {
            return false;
        }
        return true;
    }

    /**
     * Validates the entire form before registration.
     * It uses validateFieldsBeforeOtp() and adds phone/email/terms validation.
     * @return true if the form is valid, false otherwise.
     */
    private boolean validateForm() {
        if (!validateFieldsBeforeOtp()) {
            return false;
        }
        // The phone checks repeat those in sendPhoneOtp, because registration can be pressed
        // without ever sending an OTP.
        if (GameConstant.phoneEnabled) {
            if (GameUtils.checkEmptyAndFocus(mContext, phoneInput, R.string.validation_phone_required)) {
                return false;
            }
            String phone = phoneInput.getText().toString().trim();
            if (!android.util.Patterns.PHONE.matcher(phone).matches()) {
                phoneInput.setError(mContext.getString(R.string.validation_phone_invalid));
                phoneInput.requestFocus();
                return false;
            }
            // An OTP is demanded only after one has been sent successfully. Before that, this
            // check does not apply.
            if (isOtpSent && GameUtils.checkEmptyAndFocus(mContext, otpInput, R.string.validation_otp_required)) {
                return false;
            }
        }
        if (GameConstant.emailEnabled) {
            String email = emailInput.getText().toString().trim();
            // A blank email passes. A non-blank one must match the platform EMAIL_ADDRESS pattern.
            if (!email.isEmpty() && !android.util.Patterns.EMAIL_ADDRESS.matcher(email).matches()) {
                emailInput.setError(mContext.getString(R.string.validation_email_invalid));
                emailInput.requestFocus();
                return false;
            }
        }
        if (!termsCheckbox.isChecked()) {
            GameUtils.showToast(mContext, mContext.getString(R.string.validation_terms_required));
            return false;
        }
        return true;
    }

    private void performRegistration() {
        String username = usernameInput.getText().toString().trim();
        // These locals are read here for the debug log below. The payload itself is filled by
        // putProfileFields plus the phone and OTP keys.
        String phone = GameConstant.phoneEnabled ? phoneInput.getText().toString().trim() : "";
        String identityCardNumber = GameConstant.identityCardEnabled
                ? identityCardNumberInput.getText().toString().trim() : "";
        String email = GameConstant.emailEnabled ? emailInput.getText().toString().trim() : "";
        String fullName = GameConstant.fullNameEnabled ? fullNameInput.getText().toString().trim() : "";
        String dob = GameConstant.dobEnabled ? dobInput.getText().toString().trim() : "";

        // The keyboard is hidden before the network check, so it is gone even when the request is
        // not sent.
        GameUtils.hideKeyboard(mContext, getCurrentFocus());
        if (!GameUtils.isNetworkConnected(mContext)) {
            GameUtils.showToast(mContext, mContext.getString(R.string.network_error));
            return;
        }
        GameSDK.showLoading();

        Log.d(TAG, "Registration Data:");
        Log.d(TAG, "Username: " + username);
        if (GameConstant.fullNameEnabled) {
            Log.d(TAG, "Full Name: " + fullName);
        }
        if (GameConstant.dobEnabled) {
            Log.d(TAG, "DOB: " + dob);
        }
        if (GameConstant.phoneEnabled) {
            Log.d(TAG, "Phone: " + phone);
        }
        if (GameConstant.identityCardEnabled) {
            Log.d(TAG, "Identity Card: type=" + selectedIdentityCardType + " number=" + identityCardNumber);
        }
        if (GameConstant.emailEnabled) {
            Log.d(TAG, "Email: " + email);
        }

        JSONObject jsonObject = new JSONObject();
        try {
            putProfileFields(jsonObject);
            // The phone and OTP keys are added only in this method. The OTP value goes in only
            // after a successful send, so the server gets otp only when one was issued.
            if (GameConstant.phoneEnabled) {
                jsonObject.put("phone", phone);
                if (isOtpSent && otpInput != null) {
                    jsonObject.put("otp", otpInput.getText().toString().trim());
                }
            }
            jsonObject.put("game_code", GameConstant.game_code);
        } catch (JSONException e) {
            GameSDK.hideLoading();
            GameUtils.showToast(mContext, String.format(mContext.getString(R.string.json_error), e.getMessage()));
            return;
        }

        try {
            // callAPI is given the register URL, the payload and GameConstant.secret_key. As with
            // the OTP call, the callbacks arrive on an OkHttp background thread.
            GameUtils.callAPI(mContext, GameSDK.getUrlRegister(), jsonObject, GameConstant.secret_key, new Callback() {
                @Override
                public void onFailure(Call call, IOException e) {
                    GameSDK.hideLoading();
                    // String.valueOf keeps the log call from failing when the exception has no
                    // message.
                    Log.e(TAG, String.valueOf(e.getMessage()));
                    GameUtils.showValidation(mContext, GameUtils.getNetworkErrorMessage(mContext, e));
                }

                @Override
                public void onResponse(Call call, final Response response) throws IOException {
                    // Dừng loading
                    GameSDK.hideLoading();
                    // The body is read once here. An empty or missing body is reported as the
                    // server being unreachable, and nothing else happens.
                    final String data = response.body() != null ? response.body().string() : "";
                    if (data.isEmpty()) {
                        GameUtils.showValidation(mContext, mContext.getString(R.string.error_server_unreachable));
                        return;
                    }
                    // The raw response passes through redactSsoCode before it is logged.
                    Log.d(TAG, GameUtils.redactSsoCode(data));
                    try {
                        // Parses the generic envelope with RegistrationData as the type of data.
                        // Malformed JSON reaches the JSONException handler below.
                        ApiResponse apiResponse = ApiResponse.fromJson(data, RegistrationData.class);
                        if (apiResponse.isSuccess()) {
                            RegistrationData regData = (RegistrationData) apiResponse.getData();
                            // Success without data or without a token saves nothing, notifies no
                            // one and leaves the dialog open.
                            if (regData != null && regData.getToken() != null) {
                                // The access and refresh tokens are saved first. The SSO code is
                                // saved only when it is non-empty, and the second token pair only
                                // when present. The listener is called only after all of these
                                // values and the user fields are stored.
                                GameUtils.saveAccessToken(mContext, regData.getToken().getAccessToken());
                                GameUtils.saveRefreshToken(mContext, regData.getToken().getRefreshToken());
                                if (regData.getToken().getSsoCode() != null && !regData.getToken().getSsoCode().isEmpty()) {
                                    GameUtils.saveSsoCode(mContext, regData.getToken().getSsoCode(), regData.getToken().getSsoCodeExpiresAt());
                                }
                                GameUtils.saveUsername(mContext, regData.getUsername());
                                GameUtils.saveUserId(mContext, regData.getUserId());

                                // Update GameConstant
                                GameConstant.username = regData.getUsername();
                                GameConstant.user_id = regData.getUserId();
                                GameUtils.saveIsGuest(mContext, false);
                                if (regData.getTPLToken() != null) {
                                    GameUtils.saveTPLToken(mContext, regData.getTPLToken().getAccessToken());
                                    GameUtils.saveTPLRefreshToken(mContext, regData.getTPLToken().getRefreshToken());
                                }
                                // Notify listener
                                iTplOauthListener.onLoginSuccess(
                                        String.valueOf(GameConstant.user_id),
                                        GameConstant.username,
                                        regData.getToken().getAccessToken(),
                                        regData.getToken().getAccessTokenExpiresAt()
                                );
                                Log.d(TAG, "Registration successful - User ID: " + regData.getUserId());
                                GameUtils.showValidation(mContext, R.string.registration_success);

                                // Closing this dialog (which also cancels any OTP timer) and
                                // opening the welcome screen is the final step of a successful
                                // registration.
                                dismiss();
                                GameSDK.showWelcome();
                            }
                        } else {
                            // A null or empty server message falls back to the generic
                            // registration error.
                            final String msg = apiResponse.getMessage();
                            final String finalMsg = (msg == null || msg.isEmpty())
                                    ? mContext.getString(R.string.registration_error) : msg;
                            final String errorCode = apiResponse.getCode();
                            // This is posted to the main looper because it changes an EditText
                            // from the callback thread. An existing username is shown on the
                            // username field, and every other failure code appears as a generic
                            // validation message.
                            new Handler(Looper.getMainLooper()).post(() -> {
                                if ("USERNAME_EXISTS".equals(errorCode)) {
                                    usernameInput.setError(finalMsg);
                                    usernameInput.requestFocus();
                                } else {
                                    GameUtils.showValidation(mContext, finalMsg);
                                }
                            });
                        }
                    } catch (JSONException je) {
                        // Malformed JSON gives the generic request-failed message.
                        GameUtils.showValidation(mContext, mContext.getString(R.string.error_request_failed));
                    } catch (Exception ex) {
                        // Any other exception shows its own message when it has one, and otherwise
                        // the generic request-failed text.
                        String msg = ex.getMessage();
                        GameUtils.showValidation(mContext, msg != null && !msg.isEmpty()
                                ? msg : mContext.getString(R.string.error_request_failed));
                    }
                }
            });
        } catch (Exception e) {
            // Reached when callAPI throws before any callback runs. The loading indicator is
            // hidden here because no callback will do it.
            GameSDK.hideLoading();
            GameUtils.showValidation(mContext, mContext.getString(R.string.error_request_failed));
        }
    }
}
