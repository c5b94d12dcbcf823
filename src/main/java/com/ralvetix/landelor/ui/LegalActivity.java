/*
 * Shows three legal texts (privacy, agreement, red lines) in a WebView under a tab bar, and
 * tapping a tab restyles the tabs and renders that tab's page. Each render first looks in
 * contentCache for HTML and, when the entry is missing or empty, builds a built-in offline page
 * with buildPage instead. onCreate wires the views, picks the starting tab from the "legal_type"
 * Intent extra, shows the progress bar and then starts a LegalLoader on a new thread. The
 * OkHttpClient is built once per instance in the constructor, with 10-second connect and read
 * timeouts.
 */
package com.ralvetix.landelor.ui;

import android.os.Bundle;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import java.security.KeyManagementException;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.NoSuchProviderException;
import java.util.HashMap;
import java.util.concurrent.TimeUnit;

import app.core.ViewIds;
import app.core.LayoutIds;

import app.callbacks.LegalLoader;

import app.landelor.support.AppUtils;

import okhttp3.OkHttpClient;

/**
 * 法律条款页面：隐私政策 / 用户协议 / 法律红线
 *
 * 采用 WebView 渲染；缓存中没有正文时展示内置的离线条款，保证始终有内容可看。
 */
public class LegalActivity extends AppCompatActivity {

    /**
     * Tab keys in display order. Index i here matches tabViews[i] and gives the key used both for
     * contentCache lookups and for choosing the offline fallback.
     */
    public static final String[] TAB_KEYS = {"privacy", "agreement", "redlines"};

    public WebView webView;
    public ProgressBar progressBar;
    /**
     * Filled in onCreate in the order privacy, agreement, redlines, so it lines up with TAB_KEYS.
     */
    public final TextView[] tabViews = new TextView[3];
    public int selectedTab = 0;
    public final HashMap<String, String> contentCache = new HashMap<>();  // 各 tab 的正文缓存
    /**
     * Set on the first pass through onCreate, so the progress bar is made visible only once per
     * instance.
     */
    public boolean loadingShown = false;

    // HTTP 客户端（两项超时均以秒为单位）
    public final OkHttpClient httpClient;

    public LegalActivity() throws KeyManagementException, KeyStoreException, NoSuchAlgorithmException,
            NoSuchProviderException {
        OkHttpClient.Builder builder = new OkHttpClient.Builder();
        TimeUnit unit = TimeUnit.SECONDS;
        builder.connectTimeout(10, unit);
        builder.readTimeout(10, unit);
        // Built once, so the 10-second limits apply to every request made through this client.
        httpClient = builder.build();
    }

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(LayoutIds.activity_legal);

        ((ImageView) findViewById(ViewIds.btn_legal_back)).setOnClickListener(v -> finish());

        // Tab 栏
        tabViews[0] = findViewById(ViewIds.tab_privacy);
        tabViews[1] = findViewById(ViewIds.tab_agreement);
        tabViews[2] = findViewById(ViewIds.tab_redlines);
        // Each listener captures its own final copy idx, because a lambda cannot capture the
        // changing loop variable i.
        for (int i = 0; i < 3; i++) {
            final int idx = i;
            tabViews[i].setOnClickListener(v -> selectTab(idx));
        }

        // WebView
        webView = findViewById(ViewIds.legal_web);
        WebSettings ws = webView.getSettings();
        // JavaScript and DOM storage are turned off, so pages render as static HTML; the built-in
        // pages use only markup and CSS.
        ws.setJavaScriptEnabled(false);
        ws.setDomStorageEnabled(false);
        ws.setDefaultTextEncodingName("utf-8");

        progressBar = findViewById(ViewIds.legal_loading);

        // 默认选中：从 Intent 读取初始 tab
        String initTab = getIntent().getStringExtra("legal_type");
        // Falls back to tab 0 (privacy) when the extra is absent or matches no key; for example,
        // "redlines" gives 2 and "foo" gives 0.
        int defaultTab = 0;
        if (initTab != null) {
            for (int i = 0; i < TAB_KEYS.length; i++) {
                if (TAB_KEYS[i].equals(initTab)) { defaultTab = i; break; }
            }
        }
        // Must run after tabViews and webView are looked up, because selectTab restyles the tabs
        // and loads the page into the WebView.
        selectTab(defaultTab);

        // 首次加载显示 loading
        if (!loadingShown) {
            loadingShown = true;
            progressBar.setVisibility(View.VISIBLE);
        }

        // 后台线程加载
        new Thread(new LegalLoader(this, 0)).start();
    }

    /** 选中某个 Tab */
    public final void selectTab(int index) {
        selectedTab = index;
        // The selected tab gets opaque dark text at 15sp with fake bold, and the others get grey
        // text at 14sp; for index 2, only the redlines tab is bold.
        for (int i = 0; i < 3; i++) {
            if (i == index) {
                tabViews[i].setTextColor(0xFF10131A);
                tabViews[i].setTextSize(15);
                tabViews[i].getPaint().setFakeBoldText(true);
            } else {
                tabViews[i].setTextColor(0xFF8A9099);
                tabViews[i].setTextSize(14);
                tabViews[i].getPaint().setFakeBoldText(false);
            }
        }
        // Precondition: index must be 0 to 2. Any other value greys every tab in the loop above
        // and then fails here at TAB_KEYS[index].
        loadContent(TAB_KEYS[index]);
    }

    /** 加载指定 key 的内容到 WebView */
    public final void loadContent(String key) {
        // A missing entry and an empty string are treated the same and both fall through to the
        // offline text.
        String html = contentCache.get(key);
        if (html == null || html.isEmpty()) {
            // 缓存为空，渲染内置离线版本
            if ("agreement".equals(key)) {
                html = buildPage("用户协议（离线版）", ""
                    + "<p>Landelor 是一款音游玩法与谱面创作、分享工具，并提供围绕音乐视频的社区功能。"
                    + "所有内容均由用户上传或由服务器分发，平台仅提供信息存储空间服务。</p>"
                    + "<h2>账号与义务</h2>"
                    + "<ul><li>对账号下所有行为负责；</li>"
                    + "<li>注册信息应真实、合法、有效；</li>"
                    + "<li>妥善保管密码。</li></ul>"
                    + "<h2>内容上传规范</h2>"
                    + "<p>您对所上传内容的合法性承担全部责任，严禁上传违反法律法规或「法律红线」的内容。</p>"
                    + "<h2>知识产权</h2>"
                    + "<p>本应用自身权利归运营方所有；您上传内容的知识产权归您或相关权利人，上传即授权"
                    + "平台在必要范围内存储、分发与展示。</p>"
                    + "<h2>免责与服务终止</h2>"
                    + "<p>平台按「现状」提供服务，不对用户内容作担保；严重违反本协议将被限制、封禁或删除内容。</p>");
            } else if ("redlines".equals(key)) {
                html = buildPage("法律红线（离线版）", ""
                    + "<div class=\"warn\"><strong>法律红线是底线。</strong>以下任何内容一经发现将被立即删除、封禁账号，"
                    + "并依法向有关部门报告。</div>"
                    + "<h2>严禁违法与有害内容</h2>"
                    + "<ul><li>淫秽色情、低俗擦边；</li>"
                    + "<li>赌博、吸毒、制毒贩毒；</li>"
                    + "<li>暴力、血腥、恐怖主义；</li>"
                    + "<li>诈骗、传销、诱导转账；</li>"
                    + "<li>自残、危险挑衅。</li></ul>"
                    + "<h2>严禁侵犯版权</h2>"
                    + "<ul><li>未经授权上传受版权保护的音乐、视频；</li>"
                    + "<li>搬运、贩卖他人谱面或原创作品。</li></ul>"
                    + "<h2>严禁侵权与人身攻击</h2>"
                    + "<ul><li>侮辱、诽谤、人肉搜索、泄露隐私；</li>"
                    + "<li>仇恨言论与网络暴力。</li></ul>"
                    + "<h2>严禁危害国家安全</h2>"
                    + "<ul><li>危害国家安全、泄露国家秘密；</li>"
                    + "<li>分裂国家、破坏社会稳定。</li></ul>"
                    + "<h2>未成年人保护</h2>"
                    + "<p>严禁任何侵害未成年人或面向未成年人的有害内容。</p>"
                    + "<div class=\"warn\">守住红线，共同维护清朗的音乐社区。</div>");
            } else {
                // Any key other than agreement or redlines, including privacy and unknown keys,
                // gets the privacy page.
                html = buildPage("隐私政策（离线版）", ""
                    + "<p>为提供音游、谱面与视频服务，我们会收集：账号信息、设备信息、您上传的内容、日志与使用情况。</p>"
                    + "<h2>信息使用与存储</h2>"
                    + "<p>用于提供服务、风控与安全；内容存于服务端，本地仅缓存必要文件。"
                    + "我们采用加密传输与访问控制，不会出售您的个人信息。</p>"
                    + "<h2>您的权利</h2>"
                    + "<ul><li>查阅与更正资料；</li>"
                    + "<li>删除自己发布的内容；</li>"
                    + "<li>退出并注销账号。</li></ul>"
                    + "<h2>联系我们</h2>"
                    + "<p>可通过应用内「设置」反馈渠道联系我们。</p>");
            }
        }

        // Relative URLs in the HTML resolve against the server address returned here, and the page
        // is decoded as UTF-8 text/html.
        String baseUrl = AppUtils.getServerUrl(this);
        webView.loadDataWithBaseURL(baseUrl, html, "text/html", "utf-8", null);
    }

    public static String buildPage(String title, String body) {
        // title and body are inserted verbatim, so body must already be an HTML fragment. Every
        // page carries the same inline style sheet and the offline label above the h1 title.
        return "<html><head><meta charset=\"utf-8\"><style>"
            + "*{box-sizing:border-box}"
            + "body{margin:0;padding:16px 18px 40px;background:#fff;color:#1C1B1F;"
            + "font-family:-apple-system,'PingFang SC','Microsoft YaHei',sans-serif;"
            + "font-size:15px;line-height:1.7}"
            + "h1{font-size:21px;margin:8px 0 18px}"
            + "h2{font-size:17px;margin:24px 0 10px;color:#10131A}"
            + "p{margin:8px 0}"
            + "ul{margin:8px 0;padding-left:20px}"
            + "li{margin:6px 0}"
            + ".warn{background:#FFF1F0;border:1px solid #FFCCC7;border-radius:10px;padding:12px 14px;margin:14px 0;color:#CF1322}"
            + ".date{color:#8A9099;font-size:13px;margin-bottom:4px}"
            + "strong{color:#10131A}"
            + "</style></head><body>"
            + "<div class=\"date\">离线内置版本</div>"
            + "<h1>" + title + "</h1>"
            + body
            + "</body></html>";
    }
}
