/*
 * Builds, entirely in code, a confirmation dialog for deleting the signed-in account, and sends
 * the delete request. The constructor sizes the dialog with SwitchScreen and then builds the view
 * tree. The builder methods save the close button, password field, eye toggle and confirm button
 * in fields so that setupListeners can wire them. A confirm click checks the password field, then
 * onConfirmDeleteClick posts the user's name, id, password and game code to the delete-account
 * URL. The reply either reports success and dismisses, with an optional logout, or reports an
 * error to the listener. showDialog resets the form and reloads the account fields before each
 * show, so one instance can be shown many times.
 */
package com.lib.tplsdk.screen.oauth;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.GradientDrawable;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.util.Log;
import android.view.View;
import android.view.Window;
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
import com.lib.tplsdk.models.ApiResponse;
import com.lib.tplsdk.utils.GameConstant;
import com.lib.tplsdk.utils.GameSDK;
import com.lib.tplsdk.utils.GameUtils;

import java.util.Objects;

import java.io.IOException;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Response;

import org.json.JSONException;
import org.json.JSONObject;

public class DialogConfirmDelete extends Dialog {

    private final String TAG = DialogConfirmDelete.class.getSimpleName();
    private final Context mContext;
    /**
     * Gets onSuccess after a deletion the server accepts, and onError for a server refusal, a
     * parse failure or a synchronous call failure; network failures only show a toast.
     */
    private IGameListener iGameListener;
    /**
     * When true, GameSDK.logout() runs after a successful deletion, once the dialog has been
     * dismissed.
     */
    private boolean logoutAfterDelete = false;
    private TextView tplIdValue;
    private TextView accountValue;
    private EditText passwordInput;
    private ImageView closeButton;
    private Button confirmDeleteButton;
    private ImageView passwordToggle;
    /**
     * Pixel width of the white container, set by SwitchScreen; createDialog uses it as the
     * container's fixed width.
     */
    private int dialogW;
    /**
     * Always equal to dialogW after SwitchScreen runs.
     */
    private int dialogH;
    /**
     * Tracks whether the password is shown in plain text; togglePasswordVisibility and clearForm
     * keep it in step with the eye icon.
     */
    private boolean isPasswordVisible = false;

    public DialogConfirmDelete(Context context, IGameListener iGameListener, boolean logoutAfterDelete) {
        super(context);
        this.mContext = context;
        this.iGameListener = iGameListener;
        this.logoutAfterDelete = logoutAfterDelete;
        requestWindowFeature(Window.FEATURE_NO_TITLE);

        // Make dialog transparent for custom design
        ColorDrawable cd = new ColorDrawable(Color.WHITE);
        // Alpha 0 makes the window background fully clear, so only the rounded white container
        // from createMainContainerBackground is visible.
        cd.setAlpha(0);
        Objects.requireNonNull(getWindow()).setBackgroundDrawable(cd);

        // Must run before createDialog, because createDialog reads dialogW for the container
        // width; reversing the two calls would build the container with width 0.
        SwitchScreen(GameConstant.sizeWidth, GameConstant.sizeHeight);
        createDialog();
    }

    /**
     * Nesting is root LinearLayout, then ScrollView, then ConstraintLayout container, then the
     * vertical content column. The ScrollView lets the form scroll when the keyboard or a short
     * screen leaves less height than the content needs.
     */
    public void createDialog() {
        // Create root layout using LinearLayout
        LinearLayout rootLayout = new LinearLayout(mContext);
        rootLayout.setLayoutParams(new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.MATCH_PARENT
        ));
        rootLayout.setOrientation(LinearLayout.VERTICAL);
        rootLayout.setGravity(android.view.Gravity.CENTER);

        // Create ScrollView
        ScrollView scrollView = new ScrollView(mContext);
        scrollView.setLayoutParams(new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.WRAP_CONTENT
        ));
        scrollView.setFillViewport(true);

        // Create main container with ConstraintLayout
        ConstraintLayout mainContainer = new ConstraintLayout(mContext);
        // The container needs a real id because ConstraintSet.clone and applyTo work by view id.
        int mainContainerId = View.generateViewId();
        mainContainer.setId(mainContainerId);
        mainContainer.setLayoutParams(new LinearLayout.LayoutParams(
                dialogW,
                LinearLayout.LayoutParams.WRAP_CONTENT
        ));
        int padding = GameUtils.convertDpToPixel(24, mContext);
        // Top padding is 12dp while the other sides are 24dp, so the header row with the close
        // icon sits closer to the top edge.
        mainContainer.setPadding(padding, GameUtils.convertDpToPixel(12, mContext), padding, padding);

        // Set background with border
        GradientDrawable mainBackground = createMainContainerBackground();
        mainContainer.setBackground(mainBackground);

        // Create and add content layout
        LinearLayout contentLayout = createContentLayout();
        
        // The content must be a child before applyConstraints runs, since ConstraintSet.clone only
        // records constraints for children already added.
        mainContainer.addView(contentLayout);

        // Apply constraint layout params to content
        applyConstraints(mainContainer, contentLayout);

        // Add main container to scroll view
        scrollView.addView(mainContainer);

        // Add scroll view to root layout
        rootLayout.addView(scrollView);

        setContentView(rootLayout);
        // Must come after the content is built, because closeButton, confirmDeleteButton and
        // passwordToggle are assigned inside the builder methods and are null before that.
        setupListeners();
        setCanceledOnTouchOutside(true);
    }

    private void setupListeners() {
        closeButton.setOnClickListener(GameUtils.createSafeClickListener(v -> {
            dismiss();
        }));

        confirmDeleteButton.setOnClickListener(GameUtils.createSafeClickListener(v -> {
            handleConfirmDeleteClick();
        }));

        passwordToggle.setOnClickListener(GameUtils.createSafeClickListener(v -> {
            togglePasswordVisibility();
        }));
    }

    /**
     * Runs the client-side check before any network work. When checkEmptyAndFocus returns true,
     * nothing is sent.
     */
    private void handleConfirmDeleteClick() {
        GameUtils.hideKeyboard(mContext, getCurrentFocus());
        // The trimmed text is what gets sent, so leading and trailing spaces typed into the field
        // are never part of the submitted password.
        String password = passwordInput.getText().toString().trim();
        if (GameUtils.checkEmptyAndFocus(mContext,passwordInput, R.string.validation_password_required)) {
            return;
        }
        // Proceed with confirmation
        onConfirmDeleteClick(password);
    }
    /**
     * Public, so a direct caller skips the empty-password check in handleConfirmDeleteClick.
     * Without a connection it shows a toast and stops before building the request or showing the
     * loader.
     */
    public void onConfirmDeleteClick(String password){
        GameUtils.hideKeyboard(mContext,getCurrentFocus());
        if(!GameUtils.isNetworkConnected(mContext)){
            GameUtils.showToast(mContext, mContext.getString(R.string.network_error));
            return;
        }
        // The request body carries the stored username and user id, the typed password and the
        // game code; a JSONException while building it shows a formatted error and stops before
        // the loader appears.
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("username", GameUtils.getUsername(mContext));
            jsonObject.put("password", password);
            jsonObject.put("game_code", GameConstant.game_code);
            jsonObject.put("user_id", GameUtils.getUserId(mContext));
        }catch (JSONException e){
            GameUtils.showToast(mContext, String.format(mContext.getString(R.string.json_error), e.getMessage()));
            return;
        }
        try{
            // The loader is shown before the call and hidden on every exit: onFailure, onResponse,
            // and the outer catch for a synchronous throw from callAPI.
            GameSDK.showLoading();
            GameUtils.callAPI(mContext,  GameSDK.getUrlDeleteAccount(), jsonObject, GameConstant.secret_key, new Callback() {
                @Override
                public void onFailure(@NonNull Call call, @NonNull IOException e) {
                    // Transport failures show a toast built from the IOException and tell
                    // iGameListener; the dialog stays open so the user can retry.
                    GameSDK.hideLoading();
                    Log.e("TPLSDK", String.valueOf(e.getMessage()));
                    GameUtils.showToast(mContext, GameUtils.getNetworkErrorMessage(mContext, e)
                    );
                    iGameListener.onError(e);
                }

                @Override
                public void onResponse(@NonNull Call call, @NonNull Response response) throws IOException {
                    GameSDK.hideLoading();
                    // The body is read as a string once, and before the inner try, so a null body
                    // throws here rather than reaching the generic deletion-error path below.
                    String body = Objects.requireNonNull(response.body()).string();
                                    // The raw body is logged only after passing through
                                    // GameUtils.redactSsoCode.
                                    Log.d("TPLSDK", GameUtils.redactSsoCode(body));
                    try {
                            // Parsed with Object as the data type, because only the success flag
                            // and message are read.
                            ApiResponse<Object> apiResponse = ApiResponse.fromJson(body, Object.class);
                            
                            // On success the order is listener callback, success message, dismiss,
                            // then the optional logout, so the listener hears of the deletion
                            // before any logout happens.
                            if (apiResponse.isSuccess()) {
                                // Successful deletion
                                iGameListener.onSuccess();
                                GameUtils.showValidation(mContext, R.string.delete_account_success);
                                
                                // Close dialog
                                dismiss();
                                
                                if (logoutAfterDelete)
                                    // Perform logout if needed
                                    GameSDK.logout();
                                Log.d(TAG, "Account deletion successful");
                                
                            } else {
                                String msg = apiResponse.getMessage();
                                // A null or empty server message falls back to the
                                // delete_account_error string, so both the listener and the user
                                // always receive some text.
                                if (msg == null || msg.isEmpty()) {
                                    msg = mContext.getString(R.string.delete_account_error);
                                }
                                iGameListener.onError(new Exception(msg));
                                
                                GameUtils.showValidation(mContext, msg);
                            }
                            
                        } catch (Exception e) {
                            // Catches parse failures and any exception thrown by the success or
                            // error handling above; the listener gets the real exception while the
                            // user sees only the generic message.
                            iGameListener.onError(e);
                            // Show generic deletion error
                            GameUtils.showValidation(mContext, mContext.getString(R.string.delete_account_error));
                        }
                }
            });
        } catch (Exception e){
            // Reached only when callAPI itself throws before the request is queued; e.getMessage()
            // is shown as it is, and it may be null.
            GameSDK.hideLoading();
            iGameListener.onError(e);
            GameUtils.showValidation(mContext, e.getMessage());
        }
    }

    /**
     * PasswordTransformationMethod masks the characters; HideReturnsTransformationMethod shows
     * them. The icon and the flag are switched in the same branch so they never disagree.
     */
    private void togglePasswordVisibility() {
        if (isPasswordVisible) {
            // Hide password
            passwordInput.setTransformationMethod(PasswordTransformationMethod.getInstance());
            passwordToggle.setImageResource(R.drawable.ic_eye_off);
            isPasswordVisible = false;
        } else {
            // Show password
            passwordInput.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
            passwordToggle.setImageResource(R.drawable.ic_eye_show);
            isPasswordVisible = true;
        }
        // Keep cursor at the end of text
        passwordInput.setSelection(passwordInput.getText().length());
    }

    /**
     * Children are added in display order, top to bottom: header, TPL ID, account, password, red
     * warning, then the centered confirm button.
     */
    private LinearLayout createContentLayout() {
        LinearLayout layout = new LinearLayout(mContext);
        int layoutId = View.generateViewId();
        layout.setId(layoutId);
        layout.setLayoutParams(new ConstraintLayout.LayoutParams(
                ConstraintLayout.LayoutParams.MATCH_PARENT,
                ConstraintLayout.LayoutParams.WRAP_CONTENT
        ));
        layout.setOrientation(LinearLayout.VERTICAL);

        // Add all sections
        LinearLayout headerSection = createHeaderSection();
        layout.addView(headerSection);

        LinearLayout tplIdSection = createTplIdSection();
        layout.addView(tplIdSection);

        LinearLayout accountSection = createAccountSection();
        layout.addView(accountSection);

        LinearLayout passwordSection = createPasswordSection();
        layout.addView(passwordSection);

        // Add warning message
        TextView warningMessage = createWarningMessage();
        layout.addView(warningMessage);

        // Add button (single button)
        LinearLayout buttonLayout = new LinearLayout(mContext);
        buttonLayout.setLayoutParams(new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.WRAP_CONTENT
        ));
        buttonLayout.setOrientation(LinearLayout.HORIZONTAL);
        buttonLayout.setGravity(android.view.Gravity.CENTER);

        // Assigns the field that setupListeners later reads; true selects the red filled style.
        confirmDeleteButton = createButton(mContext.getString(R.string.confirm_delete_button), true);
        buttonLayout.addView(confirmDeleteButton);
        layout.addView(buttonLayout);

        return layout;
    }

    private LinearLayout createHeaderSection() {
        LinearLayout headerLayout = new LinearLayout(mContext);
        int headerId = View.generateViewId();
        headerLayout.setId(headerId);
        headerLayout.setLayoutParams(new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.WRAP_CONTENT
        ));
        headerLayout.setOrientation(LinearLayout.HORIZONTAL);
        headerLayout.setGravity(android.view.Gravity.CENTER_VERTICAL);

        // Set bottom margin
        LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) headerLayout.getLayoutParams();
        layoutParams.bottomMargin = GameUtils.convertDpToPixel(4, mContext);
        headerLayout.setLayoutParams(layoutParams);

        // Create header title
        TextView headerTitle = new TextView(mContext);
        int headerTitleId = View.generateViewId();
        headerTitle.setId(headerTitleId);
        headerTitle.setText(mContext.getString(R.string.confirm_delete_title));
        headerTitle.setTextColor(GameConstant.COLOR_TEXT_PRIMARY);
        headerTitle.setTextSize(18);
        headerTitle.setTypeface(GameUtils.getCustomFont(mContext), Typeface.BOLD);
        headerTitle.setGravity(android.view.Gravity.CENTER);
        // Width 0 with weight 1 makes the title take all width not used by the 40dp close icon, so
        // the centered text is centered within that remaining width.
        LinearLayout.LayoutParams titleParams = new LinearLayout.LayoutParams(
                0,
                LinearLayout.LayoutParams.WRAP_CONTENT,
                1.0f
        );
        headerTitle.setLayoutParams(titleParams);

        headerLayout.addView(headerTitle);

        // Create close button
        closeButton = new ImageView(mContext);
        closeButton.setImageResource(R.drawable.ic_close);
        closeButton.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
        closeButton.setContentDescription(mContext.getString(R.string.content_desc_close));
        LinearLayout.LayoutParams closeParams = new LinearLayout.LayoutParams(
                GameUtils.convertDpToPixel(40, mContext),
                GameUtils.convertDpToPixel(40, mContext)
        );
        // A -5dp right margin pulls the icon 5dp into the container's 24dp right padding, so it
        // sits a little closer to the border than the fields below.
        closeParams.rightMargin = GameUtils.convertDpToPixel(-5, mContext);
        closeButton.setLayoutParams(closeParams);
        
        headerLayout.addView(closeButton);

        return headerLayout;
    }

    private LinearLayout createTplIdSection() {
        LinearLayout tplIdLayout = new LinearLayout(mContext);
        tplIdLayout.setLayoutParams(new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.WRAP_CONTENT
        ));
        tplIdLayout.setOrientation(LinearLayout.VERTICAL);

        // Set bottom margin
        LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) tplIdLayout.getLayoutParams();
        layoutParams.bottomMargin = GameUtils.convertDpToPixel(8, mContext);
        tplIdLayout.setLayoutParams(layoutParams);

        // Create TPL ID label
        TextView tplIdLabel = createLabel(mContext.getString(R.string.confirm_delete_tpl_id));
        tplIdLayout.addView(tplIdLabel);

        // Create TPL ID value (read-only)
        tplIdValue = new TextView(mContext);
        // The user id is shown through String.valueOf; this is the same value sent as user_id in
        // the request.
        tplIdValue.setText(String.valueOf(GameUtils.getUserId(mContext)));
        tplIdValue.setTextColor(GameConstant.COLOR_TEXT_PRIMARY);
        tplIdValue.setTextSize(10);
        tplIdValue.setTypeface(GameUtils.getCustomFont(mContext));
        // Styled like an input with the shared input background, but it is a plain TextView, so
        // the user cannot edit it.
        tplIdValue.setBackground(GameUtils.createInputBackground(mContext));
        tplIdValue.setPadding(
                GameUtils.convertDpToPixel(12, mContext),
                GameUtils.convertDpToPixel(12, mContext),
                GameUtils.convertDpToPixel(12, mContext),
                GameUtils.convertDpToPixel(12, mContext)
        );
        // Fixed at 40dp tall, which matches the password container height so all three boxes line
        // up.
        LinearLayout.LayoutParams tplIdParams = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT,
                GameUtils.convertDpToPixel(40, mContext)
        );
        tplIdValue.setLayoutParams(tplIdParams);

        tplIdLayout.addView(tplIdValue);

        return tplIdLayout;
    }

    private LinearLayout createAccountSection() {
        LinearLayout accountLayout = new LinearLayout(mContext);
        accountLayout.setLayoutParams(new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.WRAP_CONTENT
        ));
        accountLayout.setOrientation(LinearLayout.VERTICAL);

        // Set bottom margin
        LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) accountLayout.getLayoutParams();
        layoutParams.bottomMargin = GameUtils.convertDpToPixel(8, mContext);
        accountLayout.setLayoutParams(layoutParams);

        // Create Account label
        TextView accountLabel = createLabel(mContext.getString(R.string.confirm_delete_account_label));
        accountLayout.addView(accountLabel);

        // Create Account value (read-only)
        accountValue = new TextView(mContext);
        // The username shown here is the same stored value sent as username in the delete request.
        accountValue.setText(GameUtils.getUsername(mContext));
        accountValue.setTextColor(GameConstant.COLOR_TEXT_PRIMARY);
        accountValue.setTextSize(10);
        accountValue.setTypeface(GameUtils.getCustomFont(mContext));
        accountValue.setBackground(GameUtils.createInputBackground(mContext));
        accountValue.setPadding(
                GameUtils.convertDpToPixel(12, mContext),
                GameUtils.convertDpToPixel(12, mContext),
                GameUtils.convertDpToPixel(12, mContext),
                GameUtils.convertDpToPixel(12, mContext)
        );
        LinearLayout.LayoutParams accountParams = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT,
                GameUtils.convertDpToPixel(40, mContext)
        );
        accountValue.setLayoutParams(accountParams);

        accountLayout.addView(accountValue);

        return accountLayout;
    }

    private LinearLayout createPasswordSection() {
        LinearLayout passwordLayout = new LinearLayout(mContext);
        passwordLayout.setLayoutParams(new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.WRAP_CONTENT
        ));
        passwordLayout.setOrientation(LinearLayout.VERTICAL);

        // Set bottom margin
        LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) passwordLayout.getLayoutParams();
        layoutParams.bottomMargin = GameUtils.convertDpToPixel(8, mContext);
        passwordLayout.setLayoutParams(layoutParams);

        // Create Password label
        TextView passwordLabel = createLabel(mContext.getString(R.string.confirm_delete_password_label));
        passwordLayout.addView(passwordLabel);

        // Create Password input container
        RelativeLayout passwordContainer = createPasswordContainer(mContext.getString(R.string.confirm_delete_password_hint));
        passwordLayout.addView(passwordContainer);

        return passwordLayout;
    }

    private TextView createWarningMessage() {
        TextView warningText = new TextView(mContext);
        warningText.setText(mContext.getString(R.string.confirm_delete_warning));
        // The warning uses a literal red rather than a GameConstant color, which matches the red
        // of the confirm button.
        warningText.setTextColor(Color.RED); // Red color for warning
        warningText.setTextSize(12);
        warningText.setTypeface(GameUtils.getCustomFont(mContext));
        warningText.setGravity(android.view.Gravity.CENTER);
        LinearLayout.LayoutParams warningParams = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.WRAP_CONTENT
        );
        warningParams.bottomMargin = GameUtils.convertDpToPixel(12, mContext);
        warningText.setLayoutParams(warningParams);
        return warningText;
    }

    /**
     * Shared by the three field sections, so the TPL ID, account and password labels all get the
     * same size, bold font and 8dp gap above their box.
     */
    private TextView createLabel(String text) {
        TextView label = new TextView(mContext);
        label.setText(text);
        label.setTextColor(GameConstant.COLOR_TEXT_PRIMARY);
        label.setTextSize(12);
        label.setTypeface(GameUtils.getCustomFont(mContext), Typeface.BOLD);
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.WRAP_CONTENT,
                LinearLayout.LayoutParams.WRAP_CONTENT
        );
        layoutParams.bottomMargin = GameUtils.convertDpToPixel(8, mContext);
        label.setLayoutParams(layoutParams);
        return label;
    }

    private RelativeLayout createPasswordContainer(String hint) {
        RelativeLayout container = new RelativeLayout(mContext);
        container.setLayoutParams(new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT,
                GameUtils.convertDpToPixel(40, mContext)
        ));

        // Create Password Input
        passwordInput = new EditText(mContext);
        int passwordInputId = View.generateViewId();
        passwordInput.setId(passwordInputId);
        passwordInput.setHint(hint);
        // The password variation starts the field masked, matching the ic_eye_off icon and
        // isPasswordVisible being false.
        passwordInput.setInputType(android.text.InputType.TYPE_CLASS_TEXT | 
                android.text.InputType.TYPE_TEXT_VARIATION_PASSWORD);
        passwordInput.setTextSize(14);
        passwordInput.setTypeface(GameUtils.getCustomFont(mContext));
        passwordInput.setBackground(GameUtils.createInputBackground(mContext));
        RelativeLayout.LayoutParams inputParams = new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.MATCH_PARENT,
                RelativeLayout.LayoutParams.MATCH_PARENT
        );
        passwordInput.setLayoutParams(inputParams);
        final int inputPadding = GameUtils.convertDpToPixel(12, mContext);
        // 40dp of right padding leaves room for the 24dp icon plus its 8dp right margin (32dp),
        // with 8dp to spare, so typed text never runs under the eye.
        final int rightPaddingForIcon = GameUtils.convertDpToPixel(40, mContext); // Space for eye icon
        passwordInput.setPadding(inputPadding, inputPadding, rightPaddingForIcon, inputPadding);

        // Create password toggle button
        passwordToggle = new ImageView(mContext);
        int passwordToggleId = View.generateViewId();
        passwordToggle.setId(passwordToggleId);
        passwordToggle.setContentDescription("Toggle password visibility");
        passwordToggle.setImageResource(R.drawable.ic_eye_off);
        RelativeLayout.LayoutParams toggleParams = new RelativeLayout.LayoutParams(
                GameUtils.convertDpToPixel(24, mContext),
                GameUtils.convertDpToPixel(24, mContext)
        );
        // ALIGN_PARENT_END with CENTER_VERTICAL puts the 24dp icon at the right of the 40dp-high
        // container and centers it vertically.
        toggleParams.addRule(RelativeLayout.ALIGN_PARENT_END);
        toggleParams.addRule(RelativeLayout.CENTER_VERTICAL);
        toggleParams.rightMargin = GameUtils.convertDpToPixel(8, mContext);
        passwordToggle.setLayoutParams(toggleParams);

        container.addView(passwordInput);
        // Added after the input so the RelativeLayout draws the icon on top of the full-size
        // EditText and it still receives the taps.
        container.addView(passwordToggle);

        return container;
    }

    /**
     * The only call here passes true. The false branch gives an outline style with COLOR_LINK
     * text.
     */
    private Button createButton(String text, boolean isDestructive) {
        Button button = new Button(mContext);
        button.setText(text);
        button.setTextSize(14);
        button.setPadding(0, 0, 0, 0);
        button.setTypeface(GameUtils.getCustomFont(mContext), Typeface.BOLD);
        // A null transformation method turns off the default all-caps Button text, so the label
        // shows as written in the resource.
        button.setTransformationMethod(null);
        button.setLayoutParams(new LinearLayout.LayoutParams(
                GameUtils.convertDpToPixel(160, mContext),
                GameUtils.convertDpToPixel(44, mContext)
        ));

        if (isDestructive) {
            // Red background for destructive action
            GradientDrawable backgroundDrawable = new GradientDrawable();
            backgroundDrawable.setColor(Color.RED);
            backgroundDrawable.setCornerRadius(GameUtils.convertDpToPixel(8, mContext));
            button.setBackground(backgroundDrawable);
            button.setTextColor(Color.WHITE);
        } else {
            // Outline button
            button.setBackground(GameUtils.createOutlineButtonBackground(mContext));
            button.setTextColor(GameConstant.COLOR_LINK);
        }

        // Zero elevation and no state-list animator remove the default Button shadow and the lift
        // on press, so the flat red shape stays flat.
        button.setElevation(0);
        button.setStateListAnimator(null);
        return button;
    }

    /**
     * Links all four edges of the content to the parent. With MATCH_PARENT width and WRAP_CONTENT
     * height, this fills the container width and centers the column vertically.
     */
    private void applyConstraints(ConstraintLayout mainContainer, LinearLayout contentLayout) {
        ConstraintSet constraintSet = new ConstraintSet();
        // clone copies the constraints the container already holds for its children, so connect
        // only adds the four parent links on top of them.
        constraintSet.clone(mainContainer);

        constraintSet.connect(contentLayout.getId(), ConstraintSet.START, ConstraintSet.PARENT_ID, ConstraintSet.START);
        constraintSet.connect(contentLayout.getId(), ConstraintSet.END, ConstraintSet.PARENT_ID, ConstraintSet.END);
        constraintSet.connect(contentLayout.getId(), ConstraintSet.TOP, ConstraintSet.PARENT_ID, ConstraintSet.TOP);
        constraintSet.connect(contentLayout.getId(), ConstraintSet.BOTTOM, ConstraintSet.PARENT_ID, ConstraintSet.BOTTOM);

        constraintSet.applyTo(mainContainer);
    }

    private GradientDrawable createMainContainerBackground() {
        GradientDrawable background = new GradientDrawable();
        background.setColor(Color.WHITE);
        // 1dp border in COLOR_CONTAINER_BORDER with 12dp corners, drawn on white; the window
        // itself is transparent, so this shape is the dialog's visible edge.
        background.setStroke(GameUtils.convertDpToPixel(1, mContext), GameConstant.COLOR_CONTAINER_BORDER);
        background.setCornerRadius(GameUtils.convertDpToPixel(12, mContext));
        return background;
    }

    /**
     * Clear form fields
     */
    private void clearForm() {
        // Empties the password, focuses the field, and puts the field and the eye icon back to
        // masked, so a reopened dialog does not keep the last attempt or its visibility.
        if (passwordInput != null) {
            passwordInput.setText("");
            passwordInput.requestFocus();
            // Reset password visibility
            passwordInput.setTransformationMethod(PasswordTransformationMethod.getInstance());
            if (passwordToggle != null) {
                passwordToggle.setImageResource(R.drawable.ic_eye_off);
            }
            isPasswordVisible = false;
        }
        // Clear any errors
        if (passwordInput != null) {
            // Removes any error text left on the field from an earlier check, so a reused dialog
            // opens with no stale error.
            passwordInput.setError(null);
        }
        Log.d(TAG, "Confirm delete form cleared successfully");
    }

    /**
     * Reset and refresh run before show on every call, so the same instance can be shown again.
     * The isShowing guard makes a second call while open only reset and refresh the form.
     */
    public void showDialog() {
        clearForm();
        updateAccountInfo();
        if (!isShowing()) {
            show();
        }
    }
    
    /**
     * Update account information when dialog is shown
     */
    private void updateAccountInfo() {
        // The null checks only matter before createDialog; after construction both views exist.
        // The values are reloaded because the stored user can change between shows.
        if (tplIdValue != null) {
            tplIdValue.setText(String.valueOf(GameUtils.getUserId(mContext)));
        }
        if (accountValue != null) {
            accountValue.setText(GameUtils.getUsername(mContext));
        }
    }

    /**
     * Back simply dismisses, the same as the close icon; no listener callback is made on either
     * path.
     */
    @Override
    public void onBackPressed() {
        dismiss();
    }

    /**
     * Picks a width and then clamps it to 30%–90% of sW. For example, with sW=1000, sH=600 on a
     * phone and a scale factor of 0.6, the width is 600, inside the bounds 300–900. For a portrait
     * phone with sW=600 and sH=1000, the width starts at 600 and is clamped to 540.
     */
    public void SwitchScreen(int sW, int sH) {
        // Use standardized dialog sizing to ensure consistent UI across all sizes
        float scaleDPI = GameUtils.getDPIScaleFactor(mContext);
        
        // Standard dialog width for all resolutions
        if (GameUtils.isTablet(mContext)) {
            // Tablets always scale by the DPI factor, whatever the orientation; phones scale only
            // in landscape.
            dialogW = (int) (sW * scaleDPI);
        } else {
            if (sW > sH) {
                dialogW = (int) (sW * scaleDPI);
            } else {
                dialogW = sW;
            }
        }

        // Ensure reasonable bounds for all screen sizes
        int maxWidth = (int) (sW * 0.90f);  // Max 90% of screen width
        int minWidth = (int) (sW * 0.30f);  // Min 30% of screen width
        // The inner min applies the 90% cap first, then the outer max applies the 30% floor.
        dialogW = Math.max(minWidth, Math.min(maxWidth, dialogW));

        Log.d(TAG, "Final dialogW: " + dialogW + " (min: " + minWidth + ", max: " + maxWidth + "), sW: " + sW + ", sH: " + sH);

        dialogH = dialogW;
    }

}
