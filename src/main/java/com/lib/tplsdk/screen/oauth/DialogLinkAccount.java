/*
 * Builds a code-only Android dialog where a signed-in user links the current account to a new
 * username and password, then sends that link request to the server. The constructor sizes the
 * dialog from the screen in SwitchScreen, createDialog builds the view tree and wires the
 * listeners, and showDialog resets the form before each display. A submit runs
 * handleLinkAccountClick for local checks, then onLinkAccountClick posts the request. On success,
 * the LinkAccountMode decides whether to sign in with the new credentials through
 * autoLoginAfterLink, log out, or only show a message. Link results go to
 * mGameLinkAccountListener, while a completed auto-login goes to iTplOauthListener and stores
 * tokens and user details.
 */
package com.lib.tplsdk.screen.oauth;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.GradientDrawable;
import android.text.InputType;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.constraintlayout.widget.ConstraintSet;

import com.lib.tplsdk.R;
import com.lib.tplsdk.inteface.IGameListener;
import com.lib.tplsdk.inteface.IGameOauthListener;
import com.lib.tplsdk.models.ApiResponse;
import com.lib.tplsdk.models.LinkAccountMode;
import com.lib.tplsdk.models.LoginData;
import com.lib.tplsdk.utils.GameConstant;
import com.lib.tplsdk.utils.GameSDK;
import com.lib.tplsdk.utils.GameUtils;

import java.util.Objects;

import java.io.IOException;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Response;

import org.jetbrains.annotations.NotNull;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Keeps references to the widgets it creates so that listeners, validation and clearForm can reach
 * them; those fields are only set once createContentLayout has run.
 */
public class DialogLinkAccount extends Dialog {

    private final Context mContext;
    private int dialogW, dialogH;
    /**
     * Read by the switch in onLinkAccountClick after a successful link; the constructor replaces
     * this default with its mode argument.
     */
    private LinkAccountMode linkAccountMode = LinkAccountMode.AUTO_LOGIN;
    /**
     * The two visibility flags record whether each password field shows plain text; the toggles
     * flip them and clearForm sets both back to false. SwitchScreen sets isPortrait, and a square
     * screen counts as portrait.
     */
    private boolean isPortrait, isPasswordVisible = false, isConfirmPasswordVisible = false;

    /**
     * Gets onLoginSuccess only after the auto-login path has stored the new session; it may be
     * null, and that path checks for it.
     */
    private IGameOauthListener iTplOauthListener;
    /**
     * Gets onSuccess or onError for the link request itself, from every outcome of
     * onLinkAccountClick except the early network and JSON exits.
     */
    private IGameListener mGameLinkAccountListener;

    // UI Components
    private ImageView closeButton, passwordToggle, confirmPasswordToggle;
    /**
     * These are created inside the section builders and createPasswordContainer, so they stay null
     * until createContentLayout runs.
     */
    private EditText linkAccountInput, passwordInput, confirmPasswordInput;
    private TextView currentAccountValue;
    private Button linkAccountButton;

    private final String TAG = "DialogLinkAccount";

    public DialogLinkAccount(@NonNull Context context, IGameOauthListener onOauthListener,IGameListener mGameLinkAccountListener,
            LinkAccountMode mode) {
        super(context);
        this.mContext = context;
        this.iTplOauthListener = onOauthListener;
        this.mGameLinkAccountListener = mGameLinkAccountListener;
        this.linkAccountMode = mode;

        // Must come before setContentView in createDialog, because a window feature cannot be
        // requested once content is set.
        requestWindowFeature(Window.FEATURE_NO_TITLE);

        // A fully transparent window background leaves only the rounded white container from
        // createMainContainerBackground visible; at alpha 0 the white color has no effect.
        ColorDrawable colorDrawable = new ColorDrawable(Color.WHITE);
        colorDrawable.setAlpha(0);
        Objects.requireNonNull(getWindow()).setBackgroundDrawable(colorDrawable);

        // Sizing must run before createDialog, because the main container's width is read from
        // dialogW when the view tree is built.
        SwitchScreen(GameConstant.sizeWidth, GameConstant.sizeHeight);
        createDialog();
    }

    /**
     * Nests root LinearLayout, then ScrollView, then ConstraintLayout, then the vertical form, so
     * the form stays centered and can scroll on short screens. The order matters: the form must
     * exist before constraints are applied, and setupListeners needs the widgets that
     * createContentLayout assigns.
     */
    public void createDialog() {
        LinearLayout rootLayout = new LinearLayout(mContext);
        rootLayout.setLayoutParams(new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT));
        rootLayout.setOrientation(LinearLayout.VERTICAL);
        rootLayout.setGravity(Gravity.CENTER);

        ScrollView scrollView = new ScrollView(mContext);
        scrollView.setLayoutParams(new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
        // Stretches the scroll content to at least the viewport height, so the centered root still
        // fills the space when the form is short.
        scrollView.setFillViewport(true);

        ConstraintLayout mainContainer = new ConstraintLayout(mContext);
        int mainContainerId = View.generateViewId();
        mainContainer.setId(mainContainerId);
        // Width comes from SwitchScreen; height wraps the form.
        mainContainer.setLayoutParams(new LinearLayout.LayoutParams(
                dialogW, LinearLayout.LayoutParams.WRAP_CONTENT));

        int paddingHorizontal = GameUtils.convertDpToPixel(24, mContext);
        int paddingTop = GameUtils.convertDpToPixel(12, mContext);
        int paddingBottom = GameUtils.convertDpToPixel(24, mContext);
        mainContainer.setPadding(paddingHorizontal, paddingTop, paddingHorizontal, paddingBottom);
        mainContainer.setBackground(createMainContainerBackground());

        LinearLayout contentLayout = createContentLayout();
        mainContainer.addView(contentLayout);
        // Called after addView because ConstraintSet.clone copies the state of the children that
        // are already in the container.
        applyConstraints(mainContainer, contentLayout);

        scrollView.addView(mainContainer);
        rootLayout.addView(scrollView);

        setContentView(rootLayout);

        // Must follow createContentLayout, since it attaches listeners to the button and icon
        // fields that method fills in; before that those fields are null.
        setupListeners();

        // Outside taps do nothing; the close icon, the back button and a successful link are the
        // ways this dialog closes.
        setCanceledOnTouchOutside(false);

        // Sets the empty starting state and focuses the username field; showDialog repeats this
        // before each display.
        clearForm();
    }

    private void setupListeners() {
        // Close and submit go through GameUtils.createSafeClickListener, while the eye icons use
        // plain listeners.
        closeButton.setOnClickListener(GameUtils.createSafeClickListener(v -> dismiss()));
        linkAccountButton.setOnClickListener(GameUtils.createSafeClickListener(v -> handleLinkAccountClick()));
        passwordToggle.setOnClickListener(v -> togglePasswordVisibility());
        confirmPasswordToggle.setOnClickListener(v -> toggleConfirmPasswordVisibility());
    }

    /**
     * Reads the three fields and then checks them in screen order, so the first empty one gets the
     * message and focus. A true result from checkEmptyAndFocus means that field was flagged, and
     * the submit stops.
     */
    private void handleLinkAccountClick() {
        GameUtils.hideKeyboard(mContext, getCurrentFocus());

        // Values are trimmed, so leading or trailing spaces are never sent and do not count when
        // the two passwords are compared.
        String linkAccount = linkAccountInput.getText().toString().trim();
        String password = passwordInput.getText().toString().trim();
        String confirmPassword = confirmPasswordInput.getText().toString().trim();

        // Validation
        if (GameUtils.checkEmptyAndFocus(mContext, linkAccountInput, R.string.validation_username_required)) {
            return;
        }

        if (GameUtils.checkEmptyAndFocus(mContext, passwordInput, R.string.validation_password_required)) {
            return;
        }

        if (GameUtils.checkEmptyAndFocus(mContext, confirmPasswordInput, R.string.validation_confirm_password_required)) {
            return;
        }

        // Check if passwords match
        if (!password.equals(confirmPassword)) {
            confirmPasswordInput.setError(mContext.getString(R.string.validation_passwords_not_match));
            confirmPasswordInput.requestFocus();
            return;
        }

        // Only the new username and password are passed on; the confirm value is not used after
        // the match check.
        onLinkAccountClick(linkAccount, password);
    }

    /**
     * Public entry that posts the link request. It repeats no field checks, so the values passed
     * here are sent as given.
     */
    public void onLinkAccountClick(String linkAccount, String password) {
        // Hide keyboard before showing loading
        GameUtils.hideKeyboard(mContext, getCurrentFocus());

        // Check if network is available
        if (!GameUtils.isNetworkConnected(mContext)) {
            GameUtils.showToast(mContext, mContext.getString(R.string.network_error));
            return;
        }

        // The body holds the new credentials, the game code and, under username_old, the stored
        // name of the account being linked, the same value shown in the current-account row.
        JSONObject requestData = new JSONObject();
        try {
            requestData.put("username", linkAccount);
            requestData.put("password", password);
            requestData.put("game_code", GameConstant.game_code);
            requestData.put("username_old", GameUtils.getUsername(mContext));
        } catch (JSONException e) {
            // A JSON failure ends the attempt before the loading indicator is shown, so there is
            // nothing to hide.
            GameUtils.showToast(mContext, String.format(mContext.getString(R.string.json_error), e.getMessage()));
            return;
        }

        try {
            // The loading indicator goes up first. Every exit below calls hideLoading: transport
            // failure, any response, a parse exception, and a throw from callAPI itself.
            GameSDK.showLoading();
            GameUtils.callAPI(mContext, GameSDK.getUrlLinkAccount(), requestData, GameConstant.secret_key,
                    new Callback() {

                        @Override
                        public void onFailure(@NotNull Call call, @NotNull IOException e) {
                            GameSDK.hideLoading();
                            Log.e("TPLSDK", String.valueOf(e.getMessage()));
                            // On a transport failure the toast text comes from
                            // getNetworkErrorMessage, and the same exception is passed to onError.
                            GameUtils.showToast(mContext, GameUtils.getNetworkErrorMessage(mContext, e));
                            mGameLinkAccountListener.onError(e);
                        }

                        @Override
                        public void onResponse(@NotNull Call call, @NotNull Response response) throws IOException {
                            GameSDK.hideLoading();
                            // An OkHttp body can be read only once, so it is kept in jsonBody for
                            // both logging and parsing. The log uses redactSsoCode rather than the
                            // raw text.
                            String jsonBody = response.body().string();
                            Log.d("TPLSDK", GameUtils.redactSsoCode(jsonBody));

                            try {
                                // The payload type is Object because only the success flag and the
                                // message are read here.
                                ApiResponse<Object> apiResponse = ApiResponse.fromJson(jsonBody, Object.class);

                                if (apiResponse.isSuccess()) {
                                    Log.d(TAG, "Link account successful - New username: " + linkAccount);
                                    // The dialog is dismissed before the mode action runs, in
                                    // every mode.
                                    dismiss();

                                    // Handle based on link account mode
                                    switch (linkAccountMode) {
                                        case AUTO_LOGIN:
                                            Log.d(TAG, "Mode: AUTO_LOGIN - Auto login with new account");
                                            // The password here is the trimmed value sent in the
                                            // link request, so the login uses exactly what the
                                            // server just accepted.
                                            autoLoginAfterLink(linkAccount, password);
                                            break;

                                        case LOGOUT:
                                            Log.d(TAG, "Mode: LOGOUT - Clear session and show login");
                                            // Logout first to clear session and show login screen
                                            // User must manually login with new account
                                            GameSDK.logout();
                                            GameUtils.showValidation(mContext, R.string.link_account_success);
                                            break;

                                        case NONE:
                                            Log.d(TAG, "Mode: NONE - Do nothing after link");
                                            // Just show success message
                                            GameUtils.showValidation(mContext, R.string.link_account_success);
                                            break;
                                    }

                                    // Fires in every mode after its action returns. In AUTO_LOGIN
                                    // it reports the link, not the login; the login's result goes
                                    // to iTplOauthListener or ends in logout.
                                    mGameLinkAccountListener.onSuccess();
                                } else {
                                    // A refusal from the server keeps the dialog open. A null or
                                    // empty message falls back to link_account_error, and that
                                    // text becomes the message of the exception passed to onError.
                                    String error = apiResponse.getMessage();
                                    if (error == null || error.isEmpty()) {
                                        error = mContext.getString(R.string.link_account_error);
                                    }
                                    GameUtils.showValidation(mContext, error);
                                    mGameLinkAccountListener.onError(new Exception(error));
                                }

                            } catch (Exception e) {
                                // Covers a body that fails to parse and anything the mode actions
                                // throw; if the throw came after the success check, the dialog is
                                // already dismissed.
                                mGameLinkAccountListener.onError(e);
                                GameUtils.showValidation(mContext, mContext.getString(R.string.link_account_error));
                            }
                        }
                    });
        } catch (Exception ex) {
            // Reached when something throws before the callback takes over, for example inside
            // callAPI; it also hides the indicator shown above.
            mGameLinkAccountListener.onError(ex);
            GameUtils.showValidation(mContext, mContext.getString(R.string.link_account_error));
            GameSDK.hideLoading();
        }
    }

    /**
     * Switches between masked and plain text by swapping the transformation method; the input type
     * set in createPasswordContainer stays as it is. The icon shows ic_eye_show while the text is
     * visible.
     */
    private void togglePasswordVisibility() {
        if (isPasswordVisible) {
            passwordInput.setTransformationMethod(PasswordTransformationMethod.getInstance());
            passwordToggle.setImageResource(R.drawable.ic_eye_off);
            isPasswordVisible = false;
        } else {
            passwordInput.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
            passwordToggle.setImageResource(R.drawable.ic_eye_show);
            isPasswordVisible = true;
        }
        // Swapping the transformation method can move the cursor, so it is put back at the end of
        // the text.
        passwordInput.setSelection(passwordInput.getText().length());
    }

    /**
     * Same steps as togglePasswordVisibility, applied to the confirm field with its own flag, so
     * the two fields toggle independently.
     */
    private void toggleConfirmPasswordVisibility() {
        if (isConfirmPasswordVisible) {
            confirmPasswordInput.setTransformationMethod(PasswordTransformationMethod.getInstance());
            confirmPasswordToggle.setImageResource(R.drawable.ic_eye_off);
            isConfirmPasswordVisible = false;
        } else {
            confirmPasswordInput.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
            confirmPasswordToggle.setImageResource(R.drawable.ic_eye_show);
            isConfirmPasswordVisible = true;
        }
        confirmPasswordInput.setSelection(confirmPasswordInput.getText().length());
    }

    /**
     * Stacks, top to bottom: header, current account, new username, password, confirm password,
     * then the centered submit button. As a side effect it assigns closeButton,
     * currentAccountValue, the three inputs, both toggles and linkAccountButton.
     */
    private LinearLayout createContentLayout() {
        LinearLayout layout = new LinearLayout(mContext);
        // The generated id lets applyConstraints connect this layout to its ConstraintLayout
        // parent, since constraints are keyed by view id.
        layout.setId(View.generateViewId());
        layout.setLayoutParams(new ConstraintLayout.LayoutParams(
                ConstraintLayout.LayoutParams.MATCH_PARENT, ConstraintLayout.LayoutParams.WRAP_CONTENT));
        layout.setOrientation(LinearLayout.VERTICAL);

        layout.addView(createHeaderSection());
        layout.addView(createCurrentAccountSection());
        layout.addView(createLinkAccountSection());
        layout.addView(createPasswordSection());
        layout.addView(createConfirmPasswordSection());

        LinearLayout buttonContainer = new LinearLayout(mContext);
        buttonContainer.setLayoutParams(new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
        buttonContainer.setOrientation(LinearLayout.HORIZONTAL);
        buttonContainer.setGravity(Gravity.CENTER);

        // Only a primary-styled button is built here, so it gets the filled background and white
        // text.
        linkAccountButton = createButton(mContext.getString(R.string.link_account_button_action), true);
        buttonContainer.addView(linkAccountButton);
        layout.addView(buttonContainer);

        return layout;
    }

    private LinearLayout createHeaderSection() {
        LinearLayout header = new LinearLayout(mContext);
        header.setId(View.generateViewId());
        header.setLayoutParams(new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
        header.setOrientation(LinearLayout.HORIZONTAL);
        header.setGravity(Gravity.CENTER_VERTICAL);

        TextView titleText = new TextView(mContext);
        titleText.setId(View.generateViewId());
        titleText.setText(mContext.getString(R.string.link_account_title));
        titleText.setTextColor(GameConstant.COLOR_TEXT_PRIMARY);
        titleText.setTextSize(18);
        titleText.setTypeface(GameUtils.getCustomFont(mContext), Typeface.BOLD);
        titleText.setGravity(Gravity.CENTER);
        // Width 0 with weight 1 gives the title all the space left of the 40dp close icon, so its
        // centered text sits in that remaining span.
        titleText.setLayoutParams(new LinearLayout.LayoutParams(
                0, LinearLayout.LayoutParams.WRAP_CONTENT, 1));
        header.addView(titleText);

        closeButton = new ImageView(mContext);
        closeButton.setImageResource(R.drawable.ic_close);
        closeButton.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
        closeButton.setContentDescription(mContext.getString(R.string.content_desc_close));
        LinearLayout.LayoutParams closeParams = new LinearLayout.LayoutParams(
                GameUtils.convertDpToPixel(40, mContext), GameUtils.convertDpToPixel(40, mContext));
        // A negative 10dp right margin pulls the icon into the container's 24dp right padding, so
        // it sits closer to the edge.
        closeParams.rightMargin = GameUtils.convertDpToPixel(-10, mContext);
        closeButton.setLayoutParams(closeParams);
        header.addView(closeButton);

        return header;
    }

    private LinearLayout createCurrentAccountSection() {
        LinearLayout section = new LinearLayout(mContext);
        section.setLayoutParams(new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
        section.setOrientation(LinearLayout.VERTICAL);
        // The params are read back, changed and set again so the margins take effect; the -5dp top
        // margin pulls this section up toward the header.
        LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) section.getLayoutParams();
        params.bottomMargin = GameUtils.convertDpToPixel(8, mContext);
        params.topMargin = GameUtils.convertDpToPixel(-5, mContext);
        section.setLayoutParams(params);

        section.addView(createLabel(mContext.getString(R.string.current_account_label)));

        currentAccountValue = new TextView(mContext);
        // Shows the stored username read once at build time; clearForm and showDialog do not touch
        // this row, so it keeps the value from construction.
        String currentUsername = GameUtils.getUsername(mContext);
        currentAccountValue.setText(currentUsername);
        currentAccountValue.setTextColor(GameConstant.COLOR_TEXT_PRIMARY);
        currentAccountValue.setTextSize(10);
        currentAccountValue.setTypeface(GameUtils.getCustomFont(mContext));
        currentAccountValue.setCompoundDrawablesRelativeWithIntrinsicBounds(R.drawable.ic_user, 0, 0, 0);
        currentAccountValue.setCompoundDrawablePadding(GameUtils.convertDpToPixel(8, mContext));

        GradientDrawable bg = GameUtils.createInputBackground(mContext);
        currentAccountValue.setBackground(bg);
        // Uniform 8dp padding keeps the text clear of the rounded input background and the user
        // icon.
        currentAccountValue.setPadding(GameUtils.convertDpToPixel(8, mContext), GameUtils.convertDpToPixel(8, mContext),
                GameUtils.convertDpToPixel(8, mContext), GameUtils.convertDpToPixel(8, mContext));
        LinearLayout.LayoutParams inputParams = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT, GameUtils.convertDpToPixel(32, mContext));
        currentAccountValue.setLayoutParams(inputParams);

        section.addView(currentAccountValue);
        return section;
    }

    private LinearLayout createLinkAccountSection() {
        LinearLayout section = new LinearLayout(mContext);
        section.setLayoutParams(new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
        section.setOrientation(LinearLayout.VERTICAL);

        section.addView(createLabel(mContext.getString(R.string.link_account_label)));

        // Uses a plain text input type and createEditText, unlike the password fields, which use
        // createPasswordContainer.
        linkAccountInput = createEditText(mContext.getString(R.string.link_account_hint), InputType.TYPE_CLASS_TEXT);
        linkAccountInput.setCompoundDrawablesRelativeWithIntrinsicBounds(R.drawable.ic_user, 0, 0, 0);
        linkAccountInput.setCompoundDrawablePadding(GameUtils.convertDpToPixel(8, mContext));
        section.addView(linkAccountInput);

        return section;
    }

    private LinearLayout createPasswordSection() {
        LinearLayout section = new LinearLayout(mContext);
        section.setLayoutParams(new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
        section.setOrientation(LinearLayout.VERTICAL);
        LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) section.getLayoutParams();
        // A 4dp bottom margin here against 8dp on the confirm section, which sets the gap before
        // the button.
        params.bottomMargin = GameUtils.convertDpToPixel(4, mContext);
        section.setLayoutParams(params);

        section.addView(createLabel(mContext.getString(R.string.link_password_label)));
        // false makes createPasswordContainer store its widgets in passwordInput and
        // passwordToggle.
        section.addView(createPasswordContainer(mContext.getString(R.string.link_password_hint), false));

        return section;
    }

    private LinearLayout createConfirmPasswordSection() {
        LinearLayout section = new LinearLayout(mContext);
        section.setLayoutParams(new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
        section.setOrientation(LinearLayout.VERTICAL);
        LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) section.getLayoutParams();
        params.bottomMargin = GameUtils.convertDpToPixel(8, mContext);
        section.setLayoutParams(params);

        section.addView(createLabel(mContext.getString(R.string.link_confirm_password_label)));
        // true routes the new widgets into confirmPasswordInput and confirmPasswordToggle.
        section.addView(createPasswordContainer(mContext.getString(R.string.link_confirm_password_hint), true));

        return section;
    }

    /**
     * Bold 12sp label with a 4dp gap below it, shared by every section.
     */
    private TextView createLabel(String text) {
        TextView label = new TextView(mContext);
        label.setText(text);
        label.setTextColor(GameConstant.COLOR_TEXT_PRIMARY);
        label.setTextSize(12);
        label.setTypeface(GameUtils.getCustomFont(mContext), Typeface.BOLD);
        LinearLayout.LayoutParams labelParams = new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        labelParams.bottomMargin = GameUtils.convertDpToPixel(4, mContext);
        label.setLayoutParams(labelParams);
        return label;
    }

    private EditText createEditText(String hint, int inputType) {
        EditText editText = new EditText(mContext);
        editText.setHint(hint);
        editText.setInputType(inputType);
        editText.setTextSize(10);
        editText.setHintTextColor(Color.parseColor("#BBBBBB"));
        // The Next action together with single-line mode moves focus on from the keyboard instead
        // of inserting a newline.
        editText.setImeOptions(EditorInfo.IME_ACTION_NEXT);
        editText.setSingleLine(true);
        editText.setTypeface(GameUtils.getCustomFont(mContext));
        GradientDrawable inputBackground = GameUtils.createInputBackground(mContext);
        editText.setBackground(inputBackground);
        // This zero padding is replaced further down by 8dp on every side, so the later call sets
        // the final padding.
        editText.setPadding(0, 0, 0, 0);
        LinearLayout.LayoutParams editTextParams = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT, GameUtils.convertDpToPixel(32, mContext));
        editTextParams.bottomMargin = GameUtils.convertDpToPixel(4, mContext);
        editText.setLayoutParams(editTextParams);

        int padding = GameUtils.convertDpToPixel(8, mContext);
        editText.setPadding(padding, padding, padding, padding);

        return editText;
    }

    /**
     * Wraps an EditText and a 20dp eye icon in a RelativeLayout so the icon sits over the field's
     * end. isConfirm picks which pair of fields receives the new widgets.
     */
    private RelativeLayout createPasswordContainer(String hint, boolean isConfirm) {
        RelativeLayout container = new RelativeLayout(mContext);
        LinearLayout.LayoutParams containerParams = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT, GameUtils.convertDpToPixel(32, mContext));
        containerParams.bottomMargin = GameUtils.convertDpToPixel(4, mContext);
        container.setLayoutParams(containerParams);

        EditText editText;
        ImageView eyeIcon;

        // Both branches build the same widget types; only the fields they are stored in differ,
        // and the rest of the setup is shared.
        if (isConfirm) {
            editText = new EditText(mContext);
            confirmPasswordInput = editText;
            eyeIcon = new ImageView(mContext);
            confirmPasswordToggle = eyeIcon;
        } else {
            editText = new EditText(mContext);
            passwordInput = editText;
            eyeIcon = new ImageView(mContext);
            passwordToggle = eyeIcon;
        }

        editText.setId(View.generateViewId());
        editText.setHint(hint);
        editText.setImeOptions(EditorInfo.IME_ACTION_NEXT);
        editText.setSingleLine(true);
        editText.setHintTextColor(Color.parseColor("#BBBBBB"));
        // The password variation masks the text at first, which matches the ic_eye_off icon and a
        // false visibility flag.
        editText.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
        editText.setTextSize(10);
        editText.setTypeface(GameUtils.getCustomFont(mContext));
        GradientDrawable inputBackground = GameUtils.createInputBackground(mContext);
        editText.setBackground(inputBackground);
        RelativeLayout.LayoutParams editTextParams = new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
        editText.setLayoutParams(editTextParams);

        editText.setCompoundDrawablesRelativeWithIntrinsicBounds(R.drawable.ic_lock, 0, 0, 0);
        editText.setCompoundDrawablePadding(GameUtils.convertDpToPixel(8, mContext));
        int padding = GameUtils.convertDpToPixel(8, mContext);
        // A 30dp right padding keeps text out from under the eye icon, which takes 20dp plus a 6dp
        // margin, leaving 4dp between them.
        editText.setPadding(padding, padding,
                GameUtils.convertDpToPixel(30, mContext), padding);

        eyeIcon.setId(View.generateViewId());
        eyeIcon.setContentDescription("Toggle password visibility");
        eyeIcon.setImageResource(R.drawable.ic_eye_off);
        // The icon cannot take focus, so a tap leaves focus and the keyboard on the text field,
        // and keyboard Next skips it.
        eyeIcon.setFocusable(false);
        eyeIcon.setFocusableInTouchMode(false);
        RelativeLayout.LayoutParams eyeParams = new RelativeLayout.LayoutParams(
                GameUtils.convertDpToPixel(20, mContext), GameUtils.convertDpToPixel(20, mContext));
        // ALIGN_PARENT_END with CENTER_VERTICAL pins the icon to the end edge, centered in the
        // 32dp row.
        eyeParams.addRule(RelativeLayout.ALIGN_PARENT_END);
        eyeParams.addRule(RelativeLayout.CENTER_VERTICAL);
        eyeParams.rightMargin = GameUtils.convertDpToPixel(6, mContext);
        eyeIcon.setLayoutParams(eyeParams);

        container.addView(editText);
        container.addView(eyeIcon);

        return container;
    }

    private Button createButton(String text, boolean isPrimary) {
        Button button = new Button(mContext);
        button.setText(text);
        button.setTextSize(14);
        button.setPadding(0, 0, 0, 0);
        button.setTypeface(GameUtils.getCustomFont(mContext), Typeface.BOLD);
        // Null removes the Button's default all-caps transformation, so the label shows as written
        // in the string resource.
        button.setTransformationMethod(null);

        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                GameUtils.convertDpToPixel(160, mContext), GameUtils.convertDpToPixel(44, mContext));
        button.setLayoutParams(params);

        int cornerRadius = GameUtils.convertDpToPixel(24, mContext);
        GradientDrawable background = new GradientDrawable();
        background.setCornerRadius(cornerRadius);

        if (isPrimary) {
            background.setColor(GameConstant.COLOR_BUTTON_PRIMARY);
            button.setTextColor(Color.WHITE);
        } else {
            background.setColor(Color.WHITE);
            background.setStroke(GameUtils.convertDpToPixel(1, mContext), GameConstant.COLOR_BUTTON_PRIMARY);
            button.setTextColor(GameConstant.COLOR_LINK);
        }

        button.setBackground(background);
        // No elevation and no state-list animator remove the default shadow and the lift on press.
        button.setElevation(0);
        button.setStateListAnimator(null);

        return button;
    }

    /**
     * Pins the form to all four edges of the container, so it fills the area inside the
     * container's padding.
     */
    private void applyConstraints(ConstraintLayout mainContainer, LinearLayout formLayout) {
        ConstraintSet constraintSet = new ConstraintSet();
        // Starting from a clone keeps the children's current constraint state; only the four
        // connections below are added.
        constraintSet.clone(mainContainer);

        constraintSet.connect(formLayout.getId(), ConstraintSet.START,
                ConstraintSet.PARENT_ID, ConstraintSet.START);
        constraintSet.connect(formLayout.getId(), ConstraintSet.END,
                ConstraintSet.PARENT_ID, ConstraintSet.END);
        constraintSet.connect(formLayout.getId(), ConstraintSet.TOP,
                ConstraintSet.PARENT_ID, ConstraintSet.TOP);
        constraintSet.connect(formLayout.getId(), ConstraintSet.BOTTOM,
                ConstraintSet.PARENT_ID, ConstraintSet.BOTTOM);

        constraintSet.applyTo(mainContainer);
    }

    /**
     * White fill, a 1dp border in COLOR_CONTAINER_BORDER and 16dp corners; this is the only
     * visible background, because the window background is transparent.
     */
    private GradientDrawable createMainContainerBackground() {
        GradientDrawable bg = new GradientDrawable();
        bg.setColor(Color.WHITE);
        bg.setStroke(GameUtils.convertDpToPixel(1, mContext), GameConstant.COLOR_CONTAINER_BORDER);
        bg.setCornerRadius(GameUtils.convertDpToPixel(16, mContext));
        return bg;
    }

    /**
     * Returns the form to its starting state: empty fields, masked passwords with ic_eye_off
     * icons, both flags false, no error marks, and focus on the username field. The null guards
     * let it run even before the widgets exist.
     */
    private void clearForm() {
        if (linkAccountInput != null) {
            linkAccountInput.setText("");
            linkAccountInput.requestFocus();
        }
        if (passwordInput != null) {
            passwordInput.setText("");
            // Setting the transformation and the flag together keeps them in step, so the next
            // toggle tap reveals the text.
            passwordInput.setTransformationMethod(PasswordTransformationMethod.getInstance());
            if (passwordToggle != null) {
                passwordToggle.setImageResource(R.drawable.ic_eye_off);
            }
            isPasswordVisible = false;
        }
        if (confirmPasswordInput != null) {
            confirmPasswordInput.setText("");
            confirmPasswordInput.setTransformationMethod(PasswordTransformationMethod.getInstance());
            if (confirmPasswordToggle != null) {
                confirmPasswordToggle.setImageResource(R.drawable.ic_eye_off);
            }
            isConfirmPasswordVisible = false;
        }

        // Clear error states
        if (linkAccountInput != null) {
            linkAccountInput.setError(null);
        }
        if (passwordInput != null) {
            passwordInput.setError(null);
        }
        if (confirmPasswordInput != null) {
            confirmPasswordInput.setError(null);
        }

        Log.d(TAG, "Link account form cleared successfully");
    }

    /**
     * Auto-login after successful link account
     */
    private void autoLoginAfterLink(String username, String password) {
        // Check network first
        if (!GameUtils.isNetworkConnected(mContext)) {
            GameUtils.showToast(mContext, mContext.getString(R.string.network_error));
            GameSDK.logout();
            return;
        }

        // The login body holds only username, password and game code; unlike the link request it
        // has no username_old.
        JSONObject loginData = new JSONObject();
        try {
            loginData.put("username", username);
            loginData.put("password", password);
            loginData.put("game_code", GameConstant.game_code);
        } catch (JSONException e) {
            GameSDK.logout();
            return;
        }

        try {
            GameSDK.showLoading();
            GameUtils.callAPI(mContext, GameSDK.getUrlLogin(), loginData, GameConstant.secret_key,
                    new Callback() {

                        @Override
                        public void onFailure(@NotNull Call call, @NotNull IOException e) {
                            GameSDK.hideLoading();
                            GameUtils.showToast(mContext, GameUtils.getNetworkErrorMessage(mContext, e));
                            GameSDK.logout();
                        }

                        @Override
                        public void onResponse(@NotNull Call call, @NotNull Response response) throws IOException {
                            GameSDK.hideLoading();
                            String jsonBody = response.body().string();

                            try {
                                ApiResponse<LoginData> apiResponse = ApiResponse.fromJson(jsonBody, LoginData.class);

                                if (apiResponse.isSuccess()) {
                                    LoginData loginData = apiResponse.getData();

                                    // A success flag without data, or without a token object, is
                                    // handled like a failure and triggers logout.
                                    if (loginData != null && loginData.getToken() != null) {
                                        // Save SDK tokens
                                        GameUtils.saveAccessToken(mContext, loginData.getToken().getAccessToken());
                                        GameUtils.saveRefreshToken(mContext, loginData.getToken().getRefreshToken());

                                        // Save SSO code and expiration time if available
                                        if (loginData.getToken().getSsoCode() != null
                                                && !loginData.getToken().getSsoCode().isEmpty()) {
                                            GameUtils.saveSsoCode(mContext,
                                                    loginData.getToken().getSsoCode(),
                                                    loginData.getToken().getSsoCodeExpiresAt());
                                        }

                                        // Save user info
                                        GameUtils.saveUsername(mContext, loginData.getUsername());
                                        GameUtils.saveUserId(mContext, loginData.getUserId());
                                        GameConstant.username = loginData.getUsername();
                                        GameConstant.user_id = loginData.getUserId();
                                        GameUtils.saveIsGuest(mContext, false);
                                        // The TPL token pair is optional; when it is absent,
                                        // nothing is written for it here.
                                        if (loginData.getTPLToken() != null) {
                                            GameUtils.saveTPLToken(mContext, loginData.getTPLToken().getAccessToken());
                                            GameUtils.saveTPLRefreshToken(mContext,
                                                    loginData.getTPLToken().getRefreshToken());
                                        }

                                        // Call success callback
                                        if (iTplOauthListener != null) {
                                            // The user id is passed as a string, and the expiry is
                                            // the access token's own; the call is skipped when the
                                            // listener is null.
                                            iTplOauthListener.onLoginSuccess(
                                                    String.valueOf(loginData.getUserId()),
                                                    loginData.getUsername(),
                                                    loginData.getToken().getAccessToken(),
                                                    loginData.getToken().getAccessTokenExpiresAt());
                                        }

                                        GameUtils.showValidation(mContext, R.string.login_success);
                                    } else {
                                        GameSDK.logout();
                                    }
                                } else {
                                    // Login failed after link - logout and show error
                                    String error = apiResponse.getMessage();
                                    // A null or empty server message falls back to the login_error
                                    // string.
                                    if (error == null || error.isEmpty()) {
                                        error = mContext.getString(R.string.login_error);
                                    }
                                    GameUtils.showValidation(mContext, error);
                                    GameSDK.logout();
                                }

                            } catch (Exception e) {
                                // Parse errors and anything thrown while saving land here, and
                                // they also end in logout.
                                GameUtils.showValidation(mContext, mContext.getString(R.string.login_error));
                                GameSDK.logout();
                            }
                        }
                    });
        } catch (Exception ex) {
            // A throw before the callback takes over shows the error, hides the indicator shown
            // above and logs out.
            GameUtils.showValidation(mContext, mContext.getString(R.string.login_error));
            GameSDK.hideLoading();
            GameSDK.logout();
        }
    }

    /**
     * Resets the form every time, then shows the dialog only if it is not already visible, so a
     * second call clears the input without a second show.
     */
    public void showDialog() {
        clearForm();
        if (!isShowing()) {
            show();
        }
    }

    @Override
    public void onBackPressed() {
        // Back closes the dialog the same way the close icon does.
        dismiss();
    }

    /**
     * Derives dialogW in pixels from the screen size, then clamps it to at most 75% of the width
     * in portrait or 90% in landscape, and at least 30%. Tablets and landscape phones are scaled
     * by getDPIScaleFactor first; portrait phones start from the full width.
     */
    public void SwitchScreen(int sW, int sH) {
        // Equal sides count as portrait.
        isPortrait = sW <= sH;

        float scaleFactor = GameUtils.getDPIScaleFactor(mContext);

        if (GameUtils.isTablet(mContext)) {
            dialogW = (int) (sW * scaleFactor);
        } else if (sW > sH) {
            dialogW = (int) (sW * scaleFactor);
        } else {
            // A 1080 by 1920 portrait phone starts at 1080; the cap is 810 and the floor 324, so
            // dialogW ends at 810.
            dialogW = sW;
        }

        // Calculate reasonable dialog width bounds
        int maxWidth = isPortrait ? (int) (sW * 0.75f) : (int) (sW * 0.9f);
        int minWidth = (int) (sW * 0.3f); // At least 30% of screen width

        // Clamp dialog width to reasonable bounds
        dialogW = Math.max(minWidth, Math.min(maxWidth, dialogW));

        Log.d(TAG, "Final dialogW: " + dialogW + " (min: " + minWidth +
                ", max: " + maxWidth + "), sW: " + sW + ", sH: " + sH + ", isPortrait: " + isPortrait);

        // Set dialog height to match width (square aspect ratio)
        dialogH = dialogW;
    }

}
