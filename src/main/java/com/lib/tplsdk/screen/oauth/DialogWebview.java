package com.lib.tplsdk.screen.oauth;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.drawable.GradientDrawable;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

import com.lib.tplsdk.R;
import com.lib.tplsdk.utils.GameConstant;
import com.lib.tplsdk.utils.GameSDK;
import com.lib.tplsdk.utils.GameUtils;

import java.util.Objects;

public class DialogWebview extends Dialog {

    private final Context mContext;
    private RelativeLayout mDialog;
    private WebView webview;
    private ProgressBar progressbar;
    private ImageView btnBack, btnForward;
    private String urlDefault = "https://vendor.example";

    public DialogWebview(Context context, int content) {
        super(context);
        mContext = context;

        requestWindowFeature(Window.FEATURE_NO_TITLE);
        Objects.requireNonNull(getWindow()).setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        createDialog(content);
        Objects.requireNonNull(getWindow()).setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);

        // Bỏ lớp nền mờ phía sau dialog
        WindowManager.LayoutParams layoutParams = getWindow().getAttributes();
        layoutParams.dimAmount = 0f;
        getWindow().setAttributes(layoutParams);
    }

    public void setUrl(String urlDefault) {
        this.urlDefault = urlDefault;
        this.webview.loadUrl(urlDefault);
    }

    // create dialog
    public void createDialog(int content) {
        BitmapFactory.decodeResource(mContext.getResources(), R.drawable.ic_close);

        GradientDrawable gradientDrawable = new GradientDrawable();
        gradientDrawable.setShape(GradientDrawable.RECTANGLE);
        gradientDrawable.setCornerRadius(GameUtils.convertDpToPixel(80, mContext));
        gradientDrawable.setColor(Color.WHITE);

        mDialog = new RelativeLayout(mContext);
        RelativeLayout.LayoutParams mLayoutParams = new RelativeLayout.LayoutParams(GameConstant.sizeWidth, GameConstant.sizeHeight);

        mDialog.setLayoutParams(mLayoutParams);
        mDialog.setBackground(gradientDrawable);

        progressbar = new ProgressBar(mContext);
        RelativeLayout.LayoutParams progressbarParams = new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.WRAP_CONTENT,
                RelativeLayout.LayoutParams.WRAP_CONTENT);
        progressbarParams.addRule(RelativeLayout.CENTER_IN_PARENT);
        progressbar.setLayoutParams(progressbarParams);
        progressbar.setVisibility(View.GONE);

        webview = new WebView(mContext);
        RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
        layoutParams.setMargins(0, 0, 0, GameUtils.convertDpToPixel(60, mContext)); // Thêm margin bottom cho navigation bar
        webview.setLayoutParams(layoutParams);
        webview.setBackgroundColor(Color.WHITE);
        webview.setLayerType(View.LAYER_TYPE_HARDWARE, null);
        webview.setDrawingCacheEnabled(true);
        webview.getSettings().setUserAgentString(System.getProperty("http.agent"));
        webview.getSettings().setJavaScriptEnabled(true);
        
        // Cải thiện WebView settings
        webview.getSettings().setDomStorageEnabled(true);
        webview.getSettings().setLoadWithOverviewMode(true);
        webview.getSettings().setUseWideViewPort(true);
        webview.getSettings().setBuiltInZoomControls(true);
        webview.getSettings().setDisplayZoomControls(false);
        webview.getSettings().setSupportZoom(true);
        webview.getSettings().setDefaultTextEncodingName("utf-8");
        webview.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                view.loadUrl(url);
                return true;
            }

            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                super.onPageStarted(view, url, favicon);
                progressbar.setVisibility(View.VISIBLE);
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
                progressbar.setVisibility(View.GONE);
                // Update navigation buttons state
                updateNavigationButtons();
            }
        });

        webview.setWebChromeClient(new WebChromeClient() {
            @Override
            public void onProgressChanged(WebView view, int newProgress) {
                super.onProgressChanged(view, newProgress);
                if (newProgress == 100) {
                    progressbar.setVisibility(View.GONE);
                } else {
                    progressbar.setVisibility(View.VISIBLE);
                }
            }
        });

        mDialog.addView(webview);
        if (content == 0) {
            webview.loadUrl(GameConstant.forgotPass_url);
        } else if (content == 1) {
            webview.loadUrl(GameConstant.term_url);
        } else if (content == 2) {
            String supportUrl = GameSDK.getSupportBaseUrl(); // Dynamic support URL from GameSDK
            webview.loadUrl(supportUrl);
        } else {
            webview.loadUrl(urlDefault); // Default case
        }

        // Tạo navigation bar
        createNavigationBar();

        setContentView(mDialog);

    }

    /**
     * Tạo navigation bar với 2 nút mũi tên và nút đóng
     */
    private void createNavigationBar() {
        int iconSize = GameUtils.convertDpToPixel(30, mContext); // Kích thước icon
        int padding = GameUtils.convertDpToPixel(10, mContext); // Padding để nút có vùng chạy vào
        int barHeight = GameUtils.convertDpToPixel(50, mContext); // Chiều cao navigation bar
        
        // Container cho navigation bar
        RelativeLayout navBar = new RelativeLayout(mContext);
        RelativeLayout.LayoutParams navBarParams = new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.MATCH_PARENT, 
                barHeight);
        navBarParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        navBar.setLayoutParams(navBarParams);
        
        // Background cho navigation bar
        GradientDrawable navBarBackground = new GradientDrawable();
        navBarBackground.setShape(GradientDrawable.RECTANGLE);
        navBarBackground.setColor(Color.parseColor("#F5F5F5"));
        navBar.setBackground(navBarBackground);
        
        // Nút back - mũi tên trỏ trái
        btnBack = new ImageView(mContext);
        btnBack.setId(View.generateViewId());
        RelativeLayout.LayoutParams backParams = new RelativeLayout.LayoutParams(iconSize, iconSize);
        backParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
        backParams.addRule(RelativeLayout.CENTER_VERTICAL);
        backParams.setMargins(padding, 0, 0, 0);
        btnBack.setLayoutParams(backParams);
        btnBack.setPadding(padding, padding, padding, padding); // Thêm padding cho nút có thể chạy vào
        btnBack.setScaleType(ImageView.ScaleType.CENTER);
        
        // Tạo icon mũi tên trỏ trái
        updateBackButton();
        btnBack.setOnClickListener(v -> {
            if (webview.canGoBack()) {
                webview.goBack();
                updateNavigationButtons();
            }
        });
        
        // Nút forward - mũi tên trỏ phải
        btnForward = new ImageView(mContext);
        btnForward.setId(View.generateViewId());
        RelativeLayout.LayoutParams forwardParams = new RelativeLayout.LayoutParams(iconSize, iconSize);
        forwardParams.addRule(RelativeLayout.RIGHT_OF, btnBack.getId());
        forwardParams.addRule(RelativeLayout.CENTER_VERTICAL);
        forwardParams.setMargins(padding, 0, 0, 0);
        btnForward.setLayoutParams(forwardParams);
        btnForward.setPadding(padding, padding, padding, padding); // Thêm padding cho nút có thể chạy vào
        btnForward.setScaleType(ImageView.ScaleType.CENTER);
        
        // Tạo icon mũi tên trỏ phải
        updateForwardButton();
        btnForward.setOnClickListener(v -> {
            if (webview.canGoForward()) {
                webview.goForward();
                updateNavigationButtons();
            }
        });
        
        // Nút close - đặt bên phải
        ImageView btnClose = new ImageView(mContext);
        btnClose.setId(View.generateViewId());
        RelativeLayout.LayoutParams closeParams = new RelativeLayout.LayoutParams(iconSize, iconSize);
        closeParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        closeParams.addRule(RelativeLayout.CENTER_VERTICAL);
        closeParams.setMargins(0, 0, padding, 0);
        btnClose.setLayoutParams(closeParams);
        btnClose.setPadding(padding, padding, padding, padding); // Thêm padding cho nút có thể chạy vào
        btnClose.setImageBitmap(BitmapFactory.decodeResource(mContext.getResources(), R.drawable.ic_close));
        btnClose.setScaleType(ImageView.ScaleType.CENTER);
        btnClose.setOnClickListener(v -> OnClick());
        
        // Add views to navigation bar
        navBar.addView(btnBack);
        navBar.addView(btnForward);
        navBar.addView(btnClose);
        
        // Add navigation bar to main dialog
        mDialog.addView(navBar);
    }
    
    /**
     * Cập nhật trạng thái các nút navigation
     */
    private void updateNavigationButtons() {
        updateBackButton();
        updateForwardButton();
    }
    
    /**
     * Cập nhật nút back (mũi tên trỏ trái)
     */
    private void updateBackButton() {
        if (btnBack != null) {
            boolean canGoBack = webview != null && webview.canGoBack();
            btnBack.setImageBitmap(createArrowIcon(true, canGoBack));
            btnBack.setAlpha(canGoBack ? 1.0f : 0.5f);
        }
    }
    
    /**
     * Cập nhật nút forward (mũi tên trỏ phải)
     */
    private void updateForwardButton() {
        if (btnForward != null) {
            boolean canGoForward = webview != null && webview.canGoForward();
            btnForward.setImageBitmap(createArrowIcon(false, canGoForward));
            btnForward.setAlpha(canGoForward ? 1.0f : 0.5f);
        }
    }
    
    /**
     * Tạo icon mũi tên bằng code
     * @param isBack true cho trỏ trái, false cho trỏ phải
     * @param isEnabled true cho màu đen, false cho màu xám
     * @return Bitmap của icon mũi tên
     */
    private Bitmap createArrowIcon(boolean isBack, boolean isEnabled) {
        int size = GameUtils.convertDpToPixel(20, mContext);
        Bitmap bitmap = Bitmap.createBitmap(size, size, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        
        Paint paint = new Paint();
        paint.setColor(isEnabled ? GameConstant.COLOR_BLACK : Color.parseColor("#CCCCCC"));
        paint.setStyle(Paint.Style.FILL);
        paint.setAntiAlias(true);
        
        Path path = new Path();
        
        if (isBack) {
            // Vẽ mũi tên trỏ trái
            path.moveTo(size * 0.7f, size * 0.2f);  // Điểm trên phải
            path.lineTo(size * 0.3f, size * 0.5f);  // Điểm giữa trái
            path.lineTo(size * 0.7f, size * 0.8f);  // Điểm dưới phải
            path.close();
        } else {
            // Vẽ mũi tên trỏ phải
            path.moveTo(size * 0.3f, size * 0.2f);  // Điểm trên trái
            path.lineTo(size * 0.7f, size * 0.5f);  // Điểm giữa phải
            path.lineTo(size * 0.3f, size * 0.8f);  // Điểm dưới trái
            path.close();
        }
        
        canvas.drawPath(path, paint);
        return bitmap;
    }

    private void OnClick() {
        dismiss();
    }

    @Override
    public void onBackPressed() {
        // Back press is ignored; the dialog closes only via the close button
    }
}
