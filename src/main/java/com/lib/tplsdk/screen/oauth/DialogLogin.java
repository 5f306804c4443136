/*
 * A login dialog built entirely in code: the constructor moves the old remembered account into the
 * multi-account list, sizes the window, builds the views and wires their listeners, but it does
 * not show anything. showDialog must be called to show it. It resets the form, applies the
 * visibility flags from GameConstant and GameSDK, and either tries a saved access token through
 * DialogUtils first or shows the form straight away. Password login and quick play both go through
 * callLoginApi and GameUtils.callAPI. The server reply is parsed on the main thread by
 * handleLoginResponse, which stores the session, notifies the listener, closes the dialog and
 * opens the welcome screen.
 */
package com.lib.tplsdk.screen.oauth;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.GradientDrawable;
import android.os.Handler;
import android.os.Looper;
import android.text.InputType;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.lib.tplsdk.R;
import com.lib.tplsdk.inteface.IGameByAccessToken;
import com.lib.tplsdk.inteface.IGameOauthListener;
import com.lib.tplsdk.models.ApiResponse;
import com.lib.tplsdk.models.LoginData;
import com.lib.tplsdk.utils.GameConstant;
import com.lib.tplsdk.utils.GameSDK;
import com.lib.tplsdk.utils.GameUtils;

import java.io.IOException;
import java.util.List;
import java.util.Objects;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Response;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Màn hình đăng nhập, dựng hoàn toàn bằng code: đăng nhập bằng mật khẩu, tự đăng nhập bằng phiên
 * đã lưu, chơi ngay (guest), liên kết đăng ký / quên mật khẩu / hỗ trợ, chuyển môi trường dev và
 * các tài khoản đã lưu. Kết quả đăng nhập được báo qua IGameOauthListener.
 */
public class DialogLogin extends Dialog {
    private final String TAG = "DialogLogin";
    private final Context mContext;
    private final IGameOauthListener iTplOauthListener;
    /**
     * The dialog's width in pixels. SwitchScreen sets it, and createDialog reads it when it sizes
     * the window, so SwitchScreen must run first.
     */
    private int dialogW;

    // UI Components
    private LinearLayout mainLayout;
    /**
     * These views are created in createDialog and createUsernameRow and are read later by the
     * listeners and by showDialog, so they are only non-null once the constructor has finished.
     */
    private EditText usernameInput, passwordInput;
    private ImageView dropdownButton;
    private CheckBox saveAccountCheckbox, devEnvCheckbox;
    private Button loginButton, playNowButton;
    private LinearLayout quickPlaySection, registerSection;

    public DialogLogin(Context context, IGameOauthListener iTplOauthListener) {
        super(context);
        this.mContext = context;
        this.iTplOauthListener = iTplOauthListener;

        // Android requires window features to be requested before content is set. createDialog
        // calls setContentView later, so this line must stay ahead of it.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        // Nền cửa sổ trong suốt để chỉ thấy khung trắng bo góc
        ColorDrawable backgroundDrawable = new ColorDrawable(Color.WHITE);
        // Alpha 0 makes the window background fully transparent, so only the rounded white
        // container drawn by createMainContainerBackground is visible.
        backgroundDrawable.setAlpha(0);
        Objects.requireNonNull(getWindow()).setBackgroundDrawable(backgroundDrawable);

        // Chuyển tài khoản đã nhớ (kiểu cũ) sang danh sách nhiều tài khoản, chỉ một lần
        GameUtils.migrateRememberedAccount(mContext);

        // This runs before createDialog because createDialog uses dialogW in window.setLayout.
        SwitchScreen(GameConstant.sizeWidth, GameConstant.sizeHeight);
        createDialog();
    }

    private void createDialog() {
        mainLayout = new LinearLayout(mContext);
        mainLayout.setOrientation(LinearLayout.VERTICAL);
        // Padding is 24dp on the left, right and bottom and 12dp on top, so the title sits close
        // to the upper edge.
        int padding = GameUtils.convertDpToPixel(24, mContext);
        mainLayout.setPadding(padding, GameUtils.convertDpToPixel(12, mContext), padding, padding);
        mainLayout.setBackground(createMainContainerBackground());

        TextView title = createText(mContext.getString(R.string.login_title), 18, GameConstant.COLOR_TEXT_PRIMARY);
        title.setTypeface(GameUtils.getCustomFont(mContext), Typeface.BOLD);
        title.setGravity(Gravity.CENTER);
        mainLayout.addView(title, matchWidth());

        mainLayout.addView(createLabel(mContext.getString(R.string.login_username_label)));
        mainLayout.addView(createUsernameRow());
        mainLayout.addView(createLabel(mContext.getString(R.string.login_password_label)));
        passwordInput = createEditText(mContext.getString(R.string.login_password_hint),
                InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD, R.drawable.ic_lock);
        mainLayout.addView(passwordInput, inputParams());

        // Lưu tài khoản + quên mật khẩu trên cùng một hàng
        LinearLayout optionRow = new LinearLayout(mContext);
        optionRow.setGravity(Gravity.CENTER_VERTICAL);
        saveAccountCheckbox = new CheckBox(mContext);
        saveAccountCheckbox.setText(mContext.getString(R.string.save_multi_account));
        saveAccountCheckbox.setTextSize(11);
        // The saved setting gives the starting state. The change listener is attached later in
        // setupListeners, so this setChecked does not trigger it.
        saveAccountCheckbox.setChecked(GameUtils.isMultiAccountEnabled(mContext));
        optionRow.addView(saveAccountCheckbox, new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1));
        TextView forgotPassword = createText(mContext.getString(R.string.forgot_password), 11, GameConstant.COLOR_LINK);
        // Forgot password opens DialogWebview with mode 0, and support further down uses mode 2;
        // the login dialog stays open under both.
        forgotPassword.setOnClickListener(GameUtils.createSafeClickListener(v -> new DialogWebview(mContext, 0).show()));
        optionRow.addView(forgotPassword);
        mainLayout.addView(optionRow, matchWidth());

        // Chỉ hiện khi server cấu hình môi trường dev
        devEnvCheckbox = new CheckBox(mContext);
        devEnvCheckbox.setText(mContext.getString(R.string.dev_env_checkbox));
        devEnvCheckbox.setTextSize(11);
        devEnvCheckbox.setChecked(GameUtils.isDevEnvChecked(mContext));
        // Whether the dev box is visible is decided once, here. showDialog never changes it, so a
        // config change only shows up in a newly built dialog.
        devEnvCheckbox.setVisibility(GameUtils.isDevEnvironmentAvailable() ? View.VISIBLE : View.GONE);
        mainLayout.addView(devEnvCheckbox, matchWidth());

        loginButton = createButton(mContext.getString(R.string.login_button), true);
        mainLayout.addView(loginButton);

        // Chơi ngay (guest)
        quickPlaySection = new LinearLayout(mContext);
        quickPlaySection.setOrientation(LinearLayout.VERTICAL);
        quickPlaySection.setGravity(Gravity.CENTER_HORIZONTAL);
        quickPlaySection.addView(createText(mContext.getString(R.string.or_login_with), 11, GameConstant.COLOR_TEXT_PRIMARY));
        playNowButton = createButton(mContext.getString(R.string.play_now_button), false);
        // The icon sits at the start side, so it moves to the right edge in right-to-left layouts.
        playNowButton.setCompoundDrawablesRelativeWithIntrinsicBounds(R.drawable.ic_playnow, 0, 0, 0);
        quickPlaySection.addView(playNowButton);
        mainLayout.addView(quickPlaySection, matchWidth());

        // Chưa có tài khoản? Đăng ký miễn phí
        registerSection = new LinearLayout(mContext);
        registerSection.setGravity(Gravity.CENTER);
        registerSection.addView(createText(mContext.getString(R.string.no_account_yet) + " ", 11, GameConstant.COLOR_TEXT_PRIMARY));
        TextView registerLink = createText(mContext.getString(R.string.register_free_now), 11, GameConstant.COLOR_LINK);
        registerLink.setTypeface(GameUtils.getCustomFont(mContext), Typeface.BOLD);
        // The login dialog is dismissed before the register screen opens, so the two never show at
        // the same time.
        registerLink.setOnClickListener(GameUtils.createSafeClickListener(v -> {
            dismiss();
            GameSDK.showRegister();
        }));
        registerSection.addView(registerLink);
        mainLayout.addView(registerSection, matchWidth());

        LinearLayout footer = new LinearLayout(mContext);
        footer.setGravity(Gravity.CENTER_VERTICAL);
        TextView support = createText(mContext.getString(R.string.support_button), 10, GameConstant.COLOR_LINK);
        support.setOnClickListener(GameUtils.createSafeClickListener(v -> new DialogWebview(mContext, 2).show()));
        footer.addView(support, new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1));
        footer.addView(createText(GameConstant.SDK_VERSION_DISPLAY, 10, GameConstant.COLOR_TEXT_PRIMARY));
        mainLayout.addView(footer, matchWidth());

        // The ScrollView lets the form scroll when the window is shorter than its content, for
        // example in landscape.
        ScrollView scrollView = new ScrollView(mContext);
        scrollView.addView(mainLayout);
        setContentView(scrollView);
        Window window = getWindow();
        if (window != null) {
            // The width is fixed to dialogW from SwitchScreen and the height wraps the content; if
            // there is no window, the default size is kept.
            window.setLayout(dialogW, LinearLayout.LayoutParams.WRAP_CONTENT);
        }
        // Listeners are attached last, after every view they touch exists.
        setupListeners();
    }

    private RelativeLayout createUsernameRow() {
        RelativeLayout row = new RelativeLayout(mContext);
        row.setLayoutParams(inputParams());
        usernameInput = createEditText(mContext.getString(R.string.login_username_hint),
                InputType.TYPE_CLASS_TEXT, R.drawable.ic_user);
        // The username field fills the row and the 20dp arrow is drawn over its end edge with a
        // 6dp margin. createEditText gives every field 30dp of end padding, so typed text stops
        // before the arrow.
        row.addView(usernameInput, new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT));

        dropdownButton = new ImageView(mContext);
        dropdownButton.setImageResource(R.drawable.ic_down);
        dropdownButton.setContentDescription(mContext.getString(R.string.content_desc_dropdown));
        RelativeLayout.LayoutParams arrowParams = new RelativeLayout.LayoutParams(
                GameUtils.convertDpToPixel(20, mContext), GameUtils.convertDpToPixel(20, mContext));
        arrowParams.addRule(RelativeLayout.ALIGN_PARENT_END);
        arrowParams.addRule(RelativeLayout.CENTER_VERTICAL);
        arrowParams.rightMargin = GameUtils.convertDpToPixel(6, mContext);
        row.addView(dropdownButton, arrowParams);
        return row;
    }

    private void setupListeners() {
        loginButton.setOnClickListener(GameUtils.createSafeClickListener(v -> handleLoginClick()));
        playNowButton.setOnClickListener(GameUtils.createSafeClickListener(v -> onQuickPlayClick()));
        dropdownButton.setOnClickListener(GameUtils.createSafeClickListener(v -> showSavedAccounts()));
        // The new state is saved first. When saving is turned off, only the row for the typed
        // username is kept, or none if the field is blank. The dropdown is shown only while saving
        // is on.
        saveAccountCheckbox.setOnCheckedChangeListener((button, checked) -> {
            GameUtils.setMultiAccountEnabled(mContext, checked);
            if (!checked) {
                // Tắt lưu: chỉ giữ lại dòng của tài khoản đang nhập (không giữ gì nếu ô trống)
                String typed = usernameInput.getText().toString().trim();
                GameUtils.keepOnlySavedAccount(mContext, typed.isEmpty() ? null : typed);
            }
            dropdownButton.setVisibility(checked ? View.VISIBLE : View.GONE);
        });
        // Switching environments saves the choice and closes this dialog, then fetches the config
        // for the new environment and calls GameSDK.showLogin to build a fresh login screen.
        devEnvCheckbox.setOnCheckedChangeListener((button, checked) -> {
            GameUtils.setDevEnvChecked(mContext, checked);
            dismiss();
            // Config mới bỏ GameSDK.mDialogLogin, nên showLogin dựng lại màn hình theo môi trường mới
            GameUtils.fetchSdkConfigForEnvSwitch(mContext, GameSDK::showLogin);
        });
    }

    private void handleLoginClick() {
        // The keyboard is hidden first. checkEmptyAndFocus returns true for an empty field, and
        // the username is checked before the password, so only the first empty field is reported.
        GameUtils.hideKeyboard(mContext, getCurrentFocus());
        if (GameUtils.checkEmptyAndFocus(mContext, usernameInput, R.string.validation_username_required)) {
            return;
        }
        if (GameUtils.checkEmptyAndFocus(mContext, passwordInput, R.string.validation_password_required)) {
            return;
        }
        // Both values are trimmed, so leading or trailing spaces are dropped from the password
        // both in the request and in the saved account.
        String username = usernameInput.getText().toString().trim();
        String password = passwordInput.getText().toString().trim();
        JSONObject body = new JSONObject();
        try {
            body.put("username", username);
            body.put("password", password);
            body.put("game_code", GameConstant.game_code);
        } catch (JSONException e) {
            GameUtils.showToast(mContext, String.format(mContext.getString(R.string.json_error), e.getMessage()));
            return;
        }
        // The multi-account setting is read when the login succeeds, not at click time, so
        // switching the checkbox while the request is pending still takes effect.
        callLoginApi(GameSDK.getUrlLogin(), body, false, R.string.login_error, () -> {
            if (GameUtils.isMultiAccountEnabled(mContext)) {
                GameUtils.saveMultiAccount(mContext, username, password);
            }
        });
    }

    private void onQuickPlayClick() {
        // Quick play sends only game_code, marks the session as a guest and passes no success
        // hook, so no account is saved to the list.
        JSONObject body = new JSONObject();
        try {
            body.put("game_code", GameConstant.game_code);
        } catch (JSONException e) {
            GameUtils.showToast(mContext, String.format(mContext.getString(R.string.json_error), e.getMessage()));
            return;
        }
        callLoginApi(GameSDK.getUrlQuickPlay(), body, true, R.string.quick_play_error, null);
    }

    /**
     * Gửi yêu cầu đăng nhập (mật khẩu hoặc chơi ngay). Kết quả được xử lý trên main thread.
     */
    private void callLoginApi(String url, JSONObject body, boolean isGuest, int errorResId, Runnable onSuccess) {
        // When offline, the method returns before the loading indicator is shown, so there is
        // nothing to hide on this path.
        if (!GameUtils.isNetworkConnected(mContext)) {
            GameUtils.showToast(mContext, mContext.getString(R.string.network_error));
            return;
        }
        // Every path after showLoading hides it again: the failure callback, the response callback
        // and the catch for errors thrown while sending.
        GameSDK.showLoading();
        try {
            GameUtils.callAPI(mContext, url, body, GameConstant.secret_key, new Callback() {
                @Override
                public void onFailure(Call call, IOException e) {
                    GameSDK.hideLoading();
                    GameUtils.showToast(mContext, GameUtils.getNetworkErrorMessage(mContext, e));
                }

                @Override
                public void onResponse(Call call, Response response) throws IOException {
                    GameSDK.hideLoading();
                    // The body is read here, on OkHttp's callback thread, because reading it is
                    // blocking I/O. Only the parsing and UI work are posted to the main thread.
                    String jsonBody = response.body() != null ? response.body().string() : "";
                    Log.d("TPLSDK", GameUtils.redactSsoCode(jsonBody));
                    runOnMain(() -> {
                        String error = handleLoginResponse(jsonBody, isGuest, onSuccess);
                        if (error != null) {
                            // A null result means success, an empty string falls back to the
                            // errorResId text, and anything else is the server's own message.
                            GameUtils.showValidation(mContext, error.isEmpty() ? mContext.getString(errorResId) : error);
                        }
                    });
                }
            });
        } catch (Exception e) {
            GameSDK.hideLoading();
            GameUtils.showValidation(mContext, mContext.getString(errorResId));
        }
    }

    /**
     * Lưu phiên đăng nhập như DialogLinkAccount.autoLoginAfterLink, báo listener, rồi đóng màn hình
     * và chào mừng. Trả về null khi thành công, hoặc thông báo lỗi của server ("" nếu không có).
     */
    private String handleLoginResponse(String jsonBody, boolean isGuest, Runnable onSuccess) {
        LoginData loginData;
        try {
            ApiResponse<LoginData> apiResponse = ApiResponse.fromJson(jsonBody, LoginData.class);
            loginData = apiResponse.getData();
            // Example: status true and code SUCCESS but no token gives "", so the generic error
            // shows; status false with message X gives X. A JSON parse error also gives "".
            if (!apiResponse.isSuccess() || loginData == null || loginData.getToken() == null) {
                return apiResponse.isSuccess() ? "" : apiResponse.getMessage();
            }
        } catch (JSONException e) {
            return "";
        }
        // The session is stored in this order: both tokens, the SSO code only when it is
        // non-empty, username and id in storage and in the GameConstant statics, the guest flag,
        // then the TPL tokens only when present.
        GameUtils.saveAccessToken(mContext, loginData.getToken().getAccessToken());
        GameUtils.saveRefreshToken(mContext, loginData.getToken().getRefreshToken());
        if (!TextUtils.isEmpty(loginData.getToken().getSsoCode())) {
            GameUtils.saveSsoCode(mContext, loginData.getToken().getSsoCode(), loginData.getToken().getSsoCodeExpiresAt());
        }
        GameUtils.saveUsername(mContext, loginData.getUsername());
        GameUtils.saveUserId(mContext, loginData.getUserId());
        GameConstant.username = loginData.getUsername();
        GameConstant.user_id = loginData.getUserId();
        GameUtils.saveIsGuest(mContext, isGuest);
        if (loginData.getTPLToken() != null) {
            GameUtils.saveTPLToken(mContext, loginData.getTPLToken().getAccessToken());
            GameUtils.saveTPLRefreshToken(mContext, loginData.getTPLToken().getRefreshToken());
        }
        // The success hook runs before the listener, so a password account is already in the saved
        // list when the game is told about the login.
        if (onSuccess != null) {
            onSuccess.run();
        }
        if (iTplOauthListener != null) {
            iTplOauthListener.onLoginSuccess(
                    String.valueOf(loginData.getUserId()),
                    loginData.getUsername(),
                    loginData.getToken().getAccessToken(),
                    loginData.getToken().getAccessTokenExpiresAt());
        }
        // The dialog closes and the welcome screen opens only after the listener has returned.
        GameUtils.showValidation(mContext, R.string.login_success);
        dismiss();
        GameSDK.showWelcome();
        return null;
    }

    /**
     * Danh sách tài khoản đã lưu: chạm tên để điền cả hai ô, chạm dấu X để xóa tài khoản đó.
     */
    private void showSavedAccounts() {
        // Each entry holds the username at index 0 and the password at index 1, which fill the two
        // fields when a name is tapped.
        List<String[]> accounts = GameUtils.loadSavedAccounts(mContext);
        LinearLayout list = new LinearLayout(mContext);
        list.setOrientation(LinearLayout.VERTICAL);
        // The dialog is created before the rows so that each row's click listener can dismiss it.
        AlertDialog dialog = new AlertDialog.Builder(mContext).setView(list).create();
        for (String[] account : accounts) {
            LinearLayout row = new LinearLayout(mContext);
            row.setGravity(Gravity.CENTER_VERTICAL);
            int padding = GameUtils.convertDpToPixel(12, mContext);
            row.setPadding(padding, padding, padding, padding);
            TextView name = createText(account[0], 12, GameConstant.COLOR_TEXT_PRIMARY);
            name.setOnClickListener(v -> {
                usernameInput.setText(account[0]);
                passwordInput.setText(account[1]);
                dialog.dismiss();
            });
            row.addView(name, new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1));
            ImageView remove = new ImageView(mContext);
            remove.setImageResource(R.drawable.ic_close);
            remove.setContentDescription(mContext.getString(R.string.content_desc_close));
            // Removing deletes the account from storage and drops its row, but the list dialog
            // stays open.
            remove.setOnClickListener(v -> {
                GameUtils.removeSavedAccount(mContext, account[0]);
                list.removeView(row);
            });
            row.addView(remove);
            list.addView(row);
        }
        dialog.show();
    }

    /**
     * Với keepLoginSession và một access token đã lưu, thử đăng nhập lại bằng phiên đó trước;
     * nếu không được thì hiện form.
     */
    public void showDialog() {
        // Mỗi lần hiện, form bắt đầu trống và không có lỗi; tài khoản đã lưu điền lại từ danh sách
        usernameInput.setText("");
        usernameInput.setError(null);
        passwordInput.setText("");
        passwordInput.setError(null);
        // Outside-tap cancel is read from GameSDK on every show, so changing that flag affects the
        // next showDialog.
        setCanceledOnTouchOutside(GameSDK.loginCancelOutside);
        // Each section shows only when both the server flag in GameConstant and the game's flag in
        // GameSDK are true.
        quickPlaySection.setVisibility(GameConstant.quickplayEnabled && GameSDK.showPlayNowButton ? View.VISIBLE : View.GONE);
        registerSection.setVisibility(GameConstant.registerEnabled && GameSDK.showRegisterButton ? View.VISIBLE : View.GONE);
        dropdownButton.setVisibility(GameUtils.isMultiAccountEnabled(mContext) ? View.VISIBLE : View.GONE);

        // With a kept session and a saved token, the form stays hidden until the token login
        // answers. The return stops showForm from running right away.
        if (GameSDK.keepLoginSession && !TextUtils.isEmpty(GameUtils.getAccessToken(mContext))) {
            DialogUtils.callLoginByAccessToken(mContext, new IGameByAccessToken() {
                @Override
                public void onLoginSuccessful(String responseBody) {
                    runOnMain(() -> {
                        // The stored guest flag is passed back in, so a guest stays a guest after
                        // auto-login. Any failed or unreadable reply falls back to the form
                        // without showing a message.
                        if (handleLoginResponse(responseBody, GameUtils.getIsGuest(mContext), null) != null) {
                            showForm();
                        }
                    });
                }

                @Override
                public void onLoginFailed(String errorMessage) {
                    Log.d(TAG, "Auto login failed: " + errorMessage);
                    runOnMain(() -> showForm());
                }
            });
            return;
        }
        showForm();
    }

    private void showForm() {
        // The isShowing check lets this be reached more than once without calling show on a dialog
        // that is already visible.
        if (!isShowing()) {
            show();
        }
    }

    private void runOnMain(Runnable action) {
        // Posting always queues the action for later, even when the caller is already on the main
        // thread.
        new Handler(Looper.getMainLooper()).post(action);
    }

    private TextView createText(String text, int size, int color) {
        TextView textView = new TextView(mContext);
        textView.setText(text);
        textView.setTextSize(size);
        textView.setTextColor(color);
        textView.setTypeface(GameUtils.getCustomFont(mContext));
        return textView;
    }

    private TextView createLabel(String text) {
        TextView label = createText(text, 12, GameConstant.COLOR_TEXT_PRIMARY);
        label.setTypeface(GameUtils.getCustomFont(mContext), Typeface.BOLD);
        LinearLayout.LayoutParams params = matchWidth();
        params.topMargin = GameUtils.convertDpToPixel(8, mContext);
        params.bottomMargin = GameUtils.convertDpToPixel(4, mContext);
        label.setLayoutParams(params);
        return label;
    }

    private EditText createEditText(String hint, int inputType, int iconResId) {
        EditText editText = new EditText(mContext);
        editText.setHint(hint);
        editText.setInputType(inputType);
        editText.setSingleLine(true);
        editText.setTextSize(10);
        editText.setHintTextColor(Color.parseColor("#BBBBBB"));
        editText.setTypeface(GameUtils.getCustomFont(mContext));
        editText.setBackground(GameUtils.createInputBackground(mContext));
        editText.setCompoundDrawablesRelativeWithIntrinsicBounds(iconResId, 0, 0, 0);
        editText.setCompoundDrawablePadding(GameUtils.convertDpToPixel(8, mContext));
        int padding = GameUtils.convertDpToPixel(8, mContext);
        // The 30dp end padding keeps room for the dropdown arrow in the username row. The same
        // padding is used for all fields.
        editText.setPadding(padding, padding, GameUtils.convertDpToPixel(30, mContext), padding);
        return editText;
    }

    private Button createButton(String text, boolean isPrimary) {
        Button button = new Button(mContext);
        button.setText(text);
        button.setTextSize(14);
        button.setTypeface(GameUtils.getCustomFont(mContext), Typeface.BOLD);
        // Clearing the transformation method shows the button text as written, instead of the
        // default all-caps style.
        button.setTransformationMethod(null);
        button.setTextColor(isPrimary ? Color.WHITE : GameConstant.COLOR_LINK);
        button.setBackground(isPrimary ? GameUtils.createPrimaryButtonBackground(mContext)
                : GameUtils.createOutlineButtonBackground(mContext));
        button.setElevation(0);
        // Removing the elevation and the state list animator keeps the button flat, with no shadow
        // and no lift when pressed.
        button.setStateListAnimator(null);
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT, GameUtils.convertDpToPixel(44, mContext));
        params.topMargin = GameUtils.convertDpToPixel(8, mContext);
        button.setLayoutParams(params);
        return button;
    }

    private LinearLayout.LayoutParams matchWidth() {
        return new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
    }

    private LinearLayout.LayoutParams inputParams() {
        // Input rows are a fixed 32dp high and match the parent's width.
        return new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, GameUtils.convertDpToPixel(32, mContext));
    }

    private GradientDrawable createMainContainerBackground() {
        GradientDrawable background = new GradientDrawable();
        background.setColor(Color.WHITE);
        background.setStroke(GameUtils.convertDpToPixel(1, mContext), GameConstant.COLOR_CONTAINER_BORDER);
        background.setCornerRadius(GameUtils.convertDpToPixel(16, mContext));
        return background;
    }

    /**
     * Tính chiều rộng dialog theo màn hình, như các dialog khác: 30% đến 75% (dọc) hoặc 90%
     * (ngang) chiều rộng màn hình.
     */
    public void SwitchScreen(int sW, int sH) {
        // A square screen counts as portrait, because the test is sW <= sH.
        boolean isPortrait = sW <= sH;
        float scaleFactor = GameUtils.getDPIScaleFactor(mContext);
        // Phones in portrait start from the full screen width, while tablets and landscape screens
        // scale it by the DPI factor; the result is then kept between the bounds. Example: a
        // portrait phone with sW 1000 gives 1000, clamped to the 750 maximum; landscape with sW
        // 2000 and factor 0.5 gives 1000, which is within 600 to 1800.
        dialogW = (GameUtils.isTablet(mContext) || !isPortrait) ? (int) (sW * scaleFactor) : sW;
        int maxWidth = isPortrait ? (int) (sW * 0.75f) : (int) (sW * 0.9f);
        int minWidth = (int) (sW * 0.3f);
        dialogW = Math.max(minWidth, Math.min(maxWidth, dialogW));
    }
}
