/*
 * Builds and holds the Retrofit clients used to reach the ad server. The constructor loads the
 * stored settings and hands them to applySettings. That method picks an environment, derives the
 * backend host list, the base host and the VAST tag URL, then calls setBaseUrl to create the
 * shared AdService. fetchUrl goes through that shared service with the stored user agent, while
 * requestAdTag builds a fresh service against vastTagUrl on every call. applySettings can be
 * called again later to rebuild all of this from new settings.
 */
package com.brirevo.core.api;

import android.content.Context;

import com.brirevo.core.database.AppSettingsLoader;
import com.brirevo.core.json.entity.AppSettings;
import com.brirevo.core.json.entity.enums.AppSettingsString;
import com.brirevo.core.json.entity.enums.AppSettingsStringArray;
import com.brirevo.core.util.BrirevoSettingsHelper;

import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

import okhttp3.OkHttpClient;
import okhttp3.ResponseBody;

import retrofit2.Response;
import retrofit2.Retrofit;
import retrofit2.adapter.rxjava.RxJavaCallAdapterFactory;
import retrofit2.converter.gson.GsonConverterFactory;
import retrofit2.http.Url;

import rx.Observable;

public class AdRequestClient
    implements
        AdApi {
    private static final String TAG = AdRequestClient.class.getName();

    /**
     * The value string is inserted as an extra host label by the URL builders for every mode
     * except MODE_PROD, which gets no environment label.
     */
    public enum Environment {
        MODE_PROD("prod"), MODE_STAGE("stage"), MODE_DEV("dev"), MODE_INT("int");
        private String value;

        Environment(String value) {
            this.value = value;
        }

        public String getValue() {
            return this.value;
        }
    }

    private String userAgent;
    private AdService adService;
    private Environment environment;
    private Context context;
    private List<String> backendUrls;

    /**
     * These defaults survive only when applySettings receives null settings; otherwise they are
     * replaced by the stored values.
     */
    private String tinyUrlHost = "http://ptp.adserver.example/";
    private String baseHost;
    private String dchooserHost = "http://ptp.adserver.example/";
    private String healthCheckUrl;
    private String vastTagUrl;

    public AdRequestClient(Context context, BrirevoSettingsHelper helper, String userAgent) {
        this.userAgent = userAgent;
        this.context = context;
        this.applySettings(AppSettingsLoader.getSettings(context), helper);
    }

    public void applySettings(AppSettings settings, BrirevoSettingsHelper helper) {

        // build flavor check
        if ("sdk".equals("alfaplayerDevOnly")) {
            environment = Environment.MODE_DEV;
        } else {

            environment = Environment.MODE_PROD;

            // Codes 0 to 3 map in enum order; any other code keeps the MODE_PROD assigned just
            // above.
            switch (helper.getEnvironment()) {

                case 0:
                    environment = Environment.MODE_PROD;
                    break;

                case 1:
                    environment = Environment.MODE_STAGE;
                    break;

                case 2:
                    environment = Environment.MODE_DEV;
                    break;

                case 3:
                    environment = Environment.MODE_INT;
                    break;
            }
        }

        this.healthCheckUrl = this.buildHealthCheckUrl(this.environment, "http://healthcheck.adping.example/ping.gif");
        if (settings != null) {
            this.tinyUrlHost = settings.getStringSetting(AppSettingsString.TINY_URL_HOST);
            this.dchooserHost = settings.getStringSetting(AppSettingsString.DCHOOSER_HOST);
            this.vastTagUrl = settings.getStringSetting(AppSettingsString.VAST_TAG_URL);
        }
        // The list is rebuilt from scratch on each call, so calling applySettings a second time
        // does not append to hosts from an earlier call.
        this.backendUrls = new ArrayList<>();

        if (settings != null) {
            for (String url : settings.getStringArraySetting(AppSettingsStringArray.BACKEND_HOSTS)) {
                String ptpUrl = this.buildPtpUrl(this.environment, url);
                this.backendUrls.add(ptpUrl);
            }
        }

        if (this.backendUrls.size() == 0) {
            List<ServerConfig> serverConfigs = null;
            try {
                serverConfigs = buildServerConfigs(this.environment);
            } catch (MalformedURLException e) {
                // A single malformed domain aborts the whole setup, and the MalformedURLException
                // is not attached as the cause.
                throw new IllegalStateException("Can't read server uri, check config file");
            }

            for (ServerConfig serverConfig : serverConfigs) {
                this.backendUrls.add(serverConfig.toUrl());
            }
        }

        // An explicit default host from the helper wins; otherwise the first backend URL is used,
        // and baseHost stays null when the list is empty.
        this.baseHost = helper.getDefaultBackendHost();
        if (this.baseHost == null) {
            if (this.backendUrls != null && this.backendUrls.size() > 0) {
                this.baseHost = this.backendUrls.get(0);
            }
        }
        // This call must come after vastTagUrl is read from settings, because setBaseUrl falls
        // back to the base host only while vastTagUrl is still null.
        this.setBaseUrl(baseHost, environment);
    }

    private void setBaseUrl(String baseUrl, Environment env) {
        this.adService = createRetrofit(baseUrl).create(AdService.class);

        if (this.vastTagUrl == null && baseUrl != null) {
            this.vastTagUrl = this.normalizeHost(env, baseUrl);
        } else if (!this.vastTagUrl.startsWith("http://")) {
            this.vastTagUrl = this.normalizeHost(env, this.vastTagUrl);
        }

        if (!vastTagUrl.endsWith("/")) {
            this.vastTagUrl = this.vastTagUrl + "/";
        }
    }

    private String buildHealthCheckUrl(Environment env, String host) {
        String result;

        host = host.replace("http://", "").replace("https://", "").replace("healthcheck.", "")
            .replace("stage.", "").replace("dev.", "").replace("int.", "");

        if (env == Environment.MODE_PROD) {
            result = "http://healthcheck." + host;
        } else {
            result = "http://healthcheck." + env.getValue() + "." + host;
        }

        return result;
    }

    /**
     * Reads the static domain list from AppSettingsLoader. Only the protocol and host survive the
     * URL parse, so any path or port in a domain is dropped.
     */
    private List<ServerConfig> buildServerConfigs(Environment env) throws MalformedURLException {
        String[] hosts = AppSettingsLoader.adDomains;
        List<ServerConfig> result = new ArrayList<ServerConfig>();
        for (int i = 0; i < hosts.length; i++) {
            String domain = hosts[i];
            String ptpUrl = buildPtpUrl(env, domain);

            URL url = new URL(ptpUrl);
            String schema = url.getProtocol();
            String host = url.getHost();

            ServerConfig config = new ServerConfig(schema, host);
            result.add(config);
        }
        return result;
    }

    private String buildPtpUrl(Environment env, String host) {
        String result;

        host = host.replace("http://", "")
            .replace("https://", "")
            .replace("ptp.", "")
            .replace("stage.", "")
            .replace("dev.", "")
            .replace("int.", "");

        if (env == Environment.MODE_PROD) {
            result = "http://ptp." + host;
        } else {
            result = "http://ptp." + env.getValue() + "." + host;
        }

        return result;
    }

    private String normalizeHost(Environment env, String host) {
        host = host.replace("/vmvast.php/", "")
            .replace("/vmvast.php?", "")
            .replace("/vmvast.php", "")
            .replace("/vmvast?", "")
            .replace("/vmvast", "")
            .replace("http://", "")
            .replace("https://", "")
            .replace("ptp.", "")
            .replace("stage.", "")
            .replace("dev.", "")
            .replace("int.", "");

        String result = "http://" + host;
        return result;
    }

    /**
     * A new client is built for each Retrofit instance, so every requestAdTag call gets its own
     * OkHttp connection pool rather than sharing the one behind adService.
     */
    private OkHttpClient createHttpClient() {
        // platform certificate and hostname verification
        return new OkHttpClient.Builder().build();
    }

    private Retrofit createRetrofit(String baseUrl) {

        return new Retrofit.Builder()
            .client(createHttpClient())
            .baseUrl(baseUrl)
            .addCallAdapterFactory(RxJavaCallAdapterFactory.create())
            .addConverterFactory(GsonConverterFactory.create()).build();
    }

    @Override
    public Observable<Response<ResponseBody>> fetchUrl(@Url String url) {
        // With @Url, an absolute url bypasses the base host. The header is always the user agent
        // given to the constructor.
        return adService.fetchUrl(url, userAgent);
    }

    @Override
    public Observable<Response<ResponseBody>> requestAdTag(String pui, Integer type, String ua, String ip, String aid,
                                                           Integer dnt, String rnd, Float geoLat, Float geoLon, Integer cntp,
                                                           String crr, String cats, String appName, String appBundle,
                                                           String appStore, String videoId, String videoTitle, Integer videoAutoplay,
                                                           String videoUrl, Integer videoDur, Integer playerWidth, Integer playerHeight,
                                                           String did, String protocol, String appType, String language) {
        // A new Retrofit instance is built per request, so the call always uses the current
        // vastTagUrl. The /vmvast.php path in fetchVast is absolute and resolves against the host
        // root.
        AdService adService = this.createRetrofit(this.vastTagUrl).create(AdService.class);

        // ua is sent twice: once as the ua query parameter and once as the User-Agent header.
        return adService.fetchVast(pui, type, ua, ip, aid,
            dnt, rnd, geoLat, geoLon, cntp,
            crr, cats, appName, appBundle,
            appStore, videoId, videoTitle, videoAutoplay,
            videoUrl, videoDur, playerWidth, playerHeight,
            did, protocol, appType, language, ua);

    }
}
