/*
 * Sends HTTP requests for the app: plain GETs over URLConnection, form and JSON POSTs through one
 * lazily created, shared Apache DefaultHttpClient, and signed JSON "op" calls to a user service.
 * The signed calls sort a KeyValueCollection list with SortByKey, copy it into a "data" object and
 * join it as key=value pairs. That string is hashed together with a key derived from mobile and
 * stime, and the result is posted through the static JSON postData. requestUserInfo chains two
 * such calls, feeding the uid from the first response into the second request. Small helpers check
 * phone numbers and digit-only codes and produce lowercase hex MD5.
 */
package com.veltetix.llhb.tools;

import android.content.Context;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;

import com.veltetix.llhb.market.activity.me.KeyValueCollection;
import com.veltetix.llhb.market.activity.me.SortByKey;
import com.game.jinjuzigame.util.ErrorInfo;
import com.veltetix.llhb.utils.UrlUtils;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.net.URL;
import java.net.URLConnection;
import java.net.URLEncoder;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.NameValuePair;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.cookie.Cookie;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.impl.conn.PoolingClientConnectionManager;
import org.apache.http.params.CoreConnectionPNames;
import org.apache.http.util.EntityUtils;
import org.json.JSONException;
import org.json.JSONObject;

public class HttpTool {
    /**
     * Shared by both postData methods and created on first use; timeouts set by the JSON postData
     * stay on it, so they also apply to later form posts.
     */
    private static DefaultHttpClient httpClient = null;
    private final String TAG = "HttpTool";
    /**
     * Held until destroy clears it; getInstance then builds a new one on the next call.
     */
    private static HttpTool httpTool = null;

    public final static String RESPONSE = "response";
    public final static String STATUS_CODE = "status_code";

    public static String getInstancetest(){
        return "a";
    }

    public static HttpTool getInstance() {
        if (httpTool == null) {
            httpTool = new HttpTool();
        }
        return httpTool;
    }

    /**
     * Only drops the singleton; the static httpClient and the cookies in its store remain for
     * later requests.
     */
    public static void destroy() {
        httpTool = null;
    }

    private HttpTool() {

    }

    /**
     * Builds url?param, or just url when param is null, and reads the whole body as UTF-8, joining
     * lines without separators, so a body "a\nb" comes back as "ab". Any failure is printed and
     * the method returns whatever was read so far, which is "" if nothing was read.
     */
    public String sendGet(String url, String param) {
        String result = "";
        BufferedReader in = null;
        try {
            String urlNameString = url + (param == null ? "" : ("?" + param));
            URL realUrl = new URL(urlNameString);
            // 打开和URL之间的连接
            URLConnection connection = realUrl.openConnection();
            // 设置通用的请求属性
            connection.setRequestProperty("accept", "*/*");
            connection.setRequestProperty("connection", "Keep-Alive");
            connection.setRequestProperty("user-agent", "Mozilla/4.0 (compatible; MSIE 6.0; Windows NT 5.1;SV1)");
            // 建立实际的连接
            connection.connect();
            // 获取所有响应头字段
            Map<String, List<String>> map = connection.getHeaderFields();
            // 遍历所有的响应头字段
            for (String key : map.keySet()) {
            }
            // 定义 BufferedReader输入流来读取URL的响应
            in = new BufferedReader(new InputStreamReader(connection.getInputStream(), "utf-8"));
            String line;
            while ((line = in.readLine()) != null) {
                result += line;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        // 使用finally块来关闭输入流
        finally {
            try {
                if (in != null) {
                    in.close();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return result;
    }

    /**
     * Posts nvps as a form body with a fixed User-Agent and returns the body text on status 200.
     * Any other status or failure aborts the post and surfaces as ErrorInfo. On success, unless
     * the body contains "500", each cookie in the shared client's store is copied into the WebView
     * CookieManager.
     */
    public String postData(Context context, String host, List<NameValuePair> nvps, String encoding) throws ErrorInfo {
        String result = null;
        HttpPost post = null;
        try {
            // Lazy creation; the pooling manager lets this one client serve repeated calls.
            if (httpClient == null) {
                httpClient = new DefaultHttpClient(new PoolingClientConnectionManager());
            }
            
            post = new HttpPost(host);
            // userAgent
            String userAgent = String.format("%s/%s (Linux; Android %s; %s Build/%s)",
                    "hai1", "dalu", "1.0",
                    "D2C", "1");
            post.setHeader("User-Agent", userAgent);
            post.setEntity(new UrlEncodedFormEntity(nvps, encoding));
            HttpResponse response = httpClient.execute(post);
            int statusCode = response.getStatusLine().getStatusCode();
            if (statusCode == HttpStatus.SC_OK) {
                result = EntityUtils.toString(response.getEntity(), encoding);
            } else {
                // Thrown here so the catch below aborts the post and rewraps it; the caller
                // receives an ErrorInfo wrapping this Exception.
                throw new Exception(new ErrorInfo("请求失败", statusCode));
            }
            
            // Matches the substring anywhere in the body, so such a response is returned without
            // syncing cookies.
            if (result.contains("500"))return result;
            
            // 将 cookie同步到 WebView 的 CookieManager 中
            List<Cookie> cookies = httpClient.getCookieStore().getCookies();
            if (!cookies.isEmpty()) {
                // Initializes the sync manager for this context before the cookie manager is
                // fetched.
                CookieSyncManager.createInstance(context);
                CookieManager cookieManager = CookieManager.getInstance();
                for (int i = 0; i < cookies.size(); i++) {
                    // 转换cookies
                    String cookie = cookies.get(i).getName() + "=" + cookies.get(i).getValue() + ";domain="
                            + cookies.get(i).getDomain();
                    cookieManager.setCookie(UrlUtils.URL_HEAD, cookie);
                }
            }
            return result;

        } catch (Exception e) {
            e.printStackTrace();
            // 释放连接，否则共用的 httpClient 之后的请求都会失败
            if (post != null) {
                post.abort();
            }
            throw new ErrorInfo(e);
        }
    }

    /**
     * Posts body as application/json and returns the response text on status 200; timeout, in
     * milliseconds, is used for both connecting and reading. A non-200 status or any error aborts
     * the post and throws ErrorInfo. It is static so the signed helpers can use it.
     */
    public static String postData(String host, String body, String encoding, int timeout) throws ErrorInfo {
        String result = null;
        HttpPost post = null;
        try {
            if (httpClient == null) {
                httpClient = new DefaultHttpClient(new PoolingClientConnectionManager());
            }
            // These parameters are set on the shared client, not on this request, so they persist
            // for every later call.
            httpClient.getParams().setParameter(CoreConnectionPNames.CONNECTION_TIMEOUT,
                    timeout);
            httpClient.getParams().setParameter(CoreConnectionPNames.SO_TIMEOUT,
                    timeout);
            post = new HttpPost(host);
            // body
            StringEntity entity = new StringEntity(body, encoding);
            // The Content-Encoding header is always "UTF-8", while the body bytes use the encoding
            // argument.
            entity.setContentEncoding("UTF-8");
            entity.setContentType("application/json");
            post.setEntity(entity);
            
            httpClient.getParams().setParameter(CoreConnectionPNames.CONNECTION_TIMEOUT,
                    timeout);
            HttpResponse response = httpClient.execute(post);
            int statusCode = response.getStatusLine().getStatusCode();
            if (statusCode == HttpStatus.SC_OK) {
                result = EntityUtils.toString(response.getEntity(), encoding);
            } else {
                throw new Exception(new ErrorInfo("请求失败", statusCode));
            }
            return result;

        } catch (Exception e) {
            e.printStackTrace();
            // 释放连接，否则共用的 httpClient 之后的请求都会失败
            if (post != null) {
                post.abort();
            }
            throw new ErrorInfo(e);
        }
    }

    /**
     * Uses a fresh DefaultHttpClient per call, so no cookies or pooled connections are shared with
     * httpClient. Form values are UTF-8 encoded, and any non-200 status throws "StatusCode is N".
     */
    public static String invokeServer(List<NameValuePair> nvps, String url) throws Exception {
        HttpPost request = new HttpPost(url);
        HttpEntity entity = new UrlEncodedFormEntity(nvps, "UTF-8");
        request.setEntity(entity);
        HttpResponse response = new DefaultHttpClient().execute(request);
        int sCode = response.getStatusLine().getStatusCode();
        if (sCode == 200)
            return EntityUtils.toString(response.getEntity());
        else
            throw new Exception("StatusCode is " + sCode);
    }

    /**
     * Posts with no body and returns the entity unread, so the caller must consume it.
     */
    public static HttpEntity invokeServer(String url) throws Exception {
        HttpPost request = new HttpPost(url);
        
        HttpResponse response = new DefaultHttpClient().execute(request);
        int sCode = response.getStatusLine().getStatusCode();
        if (sCode == 200)
            return response.getEntity();
            
        else
            throw new Exception("StatusCode is " + sCode);
    }


    public static boolean checkMobile(String mobile) {
        // Accepts exactly 11 digits: a prefix of 130-139, 147, 15x other than 154, 170, 180 or
        // 185-189, then eight digits. "13812345678" matches; "15412345678" does not.
        Pattern pattern = Pattern.compile("^((13[0-9])|147|(15[^4,\\D])|170|(18[0,5-9]))\\d{8}$");
        Matcher m = pattern.matcher(mobile);
        return m.matches();
    }

    public static boolean checkCode(String code) {
        // The * allows zero digits, so "" returns true.
        Pattern pattern = Pattern.compile("^[0-9]*$");
        Matcher m = pattern.matcher(code);
        return m.matches();
    }

    public static String md5(String s) throws NoSuchAlgorithmException {
        // s.getBytes() uses the platform default charset, so non-ASCII input hashes according to
        // that charset.
        MessageDigest bmd5 = MessageDigest.getInstance("MD5");
        bmd5.update(s.getBytes());
        int i;
        StringBuffer buf = new StringBuffer();
        byte[] b = bmd5.digest();// 计算摘要
        for (int offset = 0; offset < b.length; offset++) {
            // Bytes are signed, so -1 becomes 255 after adding 256 and prints "ff". A byte of 10
            // prints "a", so a "0" is prepended to give "0a"; each byte yields two chars, 32 in
            // total.
            i = b[offset];
            if (i < 0)
                i += 256;
            if (i < 16)
                buf.append("0");
            buf.append(Integer.toHexString(i));
        }
        return buf.toString();
    }

    /**
     * 先获取 uid，再根据 uid 请求用户信息
     * 
     * @param url
     * @param kvplist 要排序的参数
     * @param mobile
     * @param stime
     * @return 用户信息，失败时为 null
     */
    public String requestUserInfo(String url, List<KeyValueCollection> kvplist, String mobile, long stime) {
        // Any failure in the first call leaves resb null and the method returns null; exceptions
        // are printed, not rethrown.
        String resb = null;
        try {
            resb = getUserUid(url, kvplist, mobile, stime);
        } catch (NoSuchAlgorithmException e1) {
            e1.printStackTrace();
        } catch (JSONException e1) {
            e1.printStackTrace();
        } catch (ErrorInfo e1) {
            e1.printStackTrace();
        }
        if (resb != null) {
            try {
                JSONObject jsonob = new JSONObject(resb);
                // Expects {"data":{"uid":...}}; a missing key throws JSONException, which the
                // catch below turns into a null result.
                String uid = jsonob.getJSONObject("data").getString("uid");
                List<KeyValueCollection> llist = new ArrayList<KeyValueCollection>();
                llist.add(new KeyValueCollection("uid", uid));
                llist.add(new KeyValueCollection("mobile", mobile));
                llist.add(new KeyValueCollection("stime", stime+""));
                // The second request is signed over uid, mobile and stime only, reusing the stime
                // of the first.
                Collections.sort(llist, new SortByKey());
                return getUserInfo(url, llist, mobile, stime);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return null;
    }

    /**
     * Signs and posts op "userinfo" with the sorted kvplist as data. The sort reorders the
     * caller's list in place. Values enter the signed string raw, so sorted entries a=1 and b=2
     * give "a=1&b=2". Exceptions propagate to the caller.
     */
    public String getUserUid(String url, List<KeyValueCollection> kvplist, String mobile, long stime) throws JSONException,
            NoSuchAlgorithmException, ErrorInfo {
        JSONObject jsob = new JSONObject();
        jsob.put("op", "userinfo");
        JSONObject jsobc = new JSONObject();

        // 根据参数结合计算sign
        StringBuffer data = new StringBuffer();

        Collections.sort(kvplist, new SortByKey());
        for (int i = 0; i < kvplist.size(); i++) {
            jsobc.put(kvplist.get(i).getKey(), kvplist.get(i).getValue());
            // The last pair gets no trailing "&".
            if (i == kvplist.size() - 1) {
                data.append(kvplist.get(i).getKey() + "=" + kvplist.get(i).getValue());
            } else {
                data.append(kvplist.get(i).getKey() + "=" + kvplist.get(i).getValue() + "&");
            }
        }

        jsob.put("data", jsobc);
        // The key is the middle 16 of the 32 hex chars of md5(stime + md5(mobile + stime) + mobile
        // + "wifi"). It is appended to the pair string before the outer hash, so the receiver must
        // rebuild the same string to match.
        String sign = md5(data.toString()
                + md5(stime + md5(mobile + stime) + mobile + "wifi").substring(8, 24));

        jsob.put("sign", sign);

        return postData(url, jsob.toString(), "UTF-8", 30000);

    }

    /**
     * Same signing as getUserUid but with op "get_userinfo"; errors are printed and give null.
     */
    private String getUserInfo(String url, List<KeyValueCollection> kvplist, String mobile, long stime) {
        JSONObject jsob = new JSONObject();
        try {
            jsob.put("op", "get_userinfo");
            JSONObject jsobc = new JSONObject();

            // 根据参数结合计算sign
            StringBuffer data = new StringBuffer();
            Collections.sort(kvplist, new SortByKey());
            for (int i = 0; i < kvplist.size(); i++) {
                jsobc.put(kvplist.get(i).getKey(), kvplist.get(i).getValue());
                if (i == kvplist.size() - 1) {
                    data.append(kvplist.get(i).getKey() + "=" + kvplist.get(i).getValue());
                } else {
                    data.append(kvplist.get(i).getKey() + "=" + kvplist.get(i).getValue() + "&");
                }
            }

            jsob.put("data", jsobc);
            String sign = md5(data.toString()
                    + md5(stime + md5(mobile + stime) + mobile + "wifi").substring(8, 24));

            jsob.put("sign", sign);

            return postData(url, jsob.toString(), "UTF-8", 30000);
        } catch (Exception e) {
            e.printStackTrace();
        }

        return null;
    }

    public String updateUserInfo(String url, String mobile, List<KeyValueCollection> kvplist, long stime) {
        JSONObject jsob = new JSONObject();
        try {
            jsob.put("op", "userinfo");
            JSONObject jsobc = new JSONObject();

            // 根据参数结合计算sign
            StringBuffer data = new StringBuffer();

            // Adds to the caller's list, so calling twice with the same list adds duplicate keys;
            // UrlUtils.UID is read at call time.
            kvplist.add(new KeyValueCollection("uid",UrlUtils.UID));
            kvplist.add(new KeyValueCollection("mobile", mobile));
            kvplist.add(new KeyValueCollection("stime", stime+""));
            kvplist.add(new KeyValueCollection("type", "update_userinfo"));

            Collections.sort(kvplist, new SortByKey());
            for (int i = 0; i < kvplist.size(); i++) {
                jsobc.put(kvplist.get(i).getKey(), kvplist.get(i).getValue());
                if (i == kvplist.size() - 1) {
                    data.append(kvplist.get(i).getKey() + "=" + kvplist.get(i).getValue());
                } else {
                    // Here every value except the last sorted one is URL-encoded in the signed
                    // string, while the data object keeps raw values; for example, "a b" is signed
                    // as "a+b".
                    data.append(kvplist.get(i).getKey() + "=" + URLEncoder.encode(kvplist.get(i).getValue(),"UTF-8") + "&");
                }
            }

            jsob.put("data", jsobc);
            String sign = md5(data.toString()
                    + md5(stime + md5(mobile + stime) + mobile + "wifi").substring(8, 24));

            jsob.put("sign", sign);

            return postData(url, jsob.toString(), "UTF-8", 30000);
        } catch (Exception e) {
            e.printStackTrace();
        }

        return null;
    }

    /**
     * Generic signed call with a caller-chosen op. stime is the current Unix time in seconds and
     * is added to kvplist before sorting, so the caller's list grows by one entry per call.
     * Returns null on any failure.
     */
    public static String sendRequest(String url, List<KeyValueCollection> kvplist, String mobile,String op) {
        JSONObject jsob = new JSONObject();
        try {
            jsob.put("op", op);
            JSONObject jsobc = new JSONObject();

            // 根据参数结合计算sign
            StringBuffer data = new StringBuffer();
            
            // Dividing milliseconds by 1000 truncates to seconds, so 12345678 ms becomes 12345.
            Long stime = System.currentTimeMillis()/1000;
            kvplist.add(new KeyValueCollection("stime", stime+""));

            Collections.sort(kvplist, new SortByKey());
            for (int i = 0; i < kvplist.size(); i++) {
                jsobc.put(kvplist.get(i).getKey(), kvplist.get(i).getValue());
                if (i == kvplist.size() - 1) {
                    data.append(kvplist.get(i).getKey() + "=" + kvplist.get(i).getValue());
                } else {
                    data.append(kvplist.get(i).getKey() + "=" + URLEncoder.encode(kvplist.get(i).getValue(),"UTF-8") + "&");
                }
            }

            jsob.put("data", jsobc);
            String sign = md5(data.toString()
                    + md5(stime + md5(mobile + stime) + mobile + "wifi").substring(8, 24));

            jsob.put("sign", sign);

            return postData(url, jsob.toString(), "UTF-8", 30000);
        } catch (Exception e) {
            e.printStackTrace();
        }

        return null;
    }
}
