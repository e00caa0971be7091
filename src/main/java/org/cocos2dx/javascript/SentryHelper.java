/*
 * Forwards game-side diagnostics to the Sentry SDK through a lazily created singleton whose state
 * lives in static fields. getInstance(AppActivity) must store the activity before init() runs,
 * because init reads the DSN and environment from that activity's string resources. The user
 * setters share one User object, create it on first use, and re-send it after each change, so
 * fields set earlier are kept. jsError reports each distinct message-plus-stack only the first
 * time it is seen, tracked by its MD5 hex digest.
 */
package org.cocos2dx.javascript;

import android.util.Log;

import com.joygame.mergeheromaster.R;

import io.sentry.Breadcrumb;
import io.sentry.Sentry;
import io.sentry.protocol.User;

import java.security.MessageDigest;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class SentryHelper {

    private static final String TAG = "Sentry";

    /**
     * Held statically, so the no-argument getInstance keeps using whichever activity was stored
     * last.
     */
    private static AppActivity context;
    private static User user;

    /**
     * The same map is handed to the User on every change, so the others entries build up across
     * calls until removed.
     */
    private static Map<String,String> userOtherMap = new HashMap<String, String>();
    /**
     * Only the presence of a digest key is checked; the stored count is always 1.
     */
    private static Map<String,Integer> jsErrMD5Map = new HashMap<String, Integer>();


    private static String sentryEnvironment = "RELEASE";
    private SentryHelper() {}

    public static SentryHelper getInstance() {
        return SentryHelperHolder.INSTANCE;
    }

    public static SentryHelper getInstance(AppActivity context){
        SentryHelper.context = context;
        return SentryHelperHolder.INSTANCE;
    }

    /**
     * Holder idiom: INSTANCE is built when this nested class is first initialised, on the first
     * getInstance call, and JVM class initialisation yields a single instance.
     */
    private static class SentryHelperHolder {
        private static final SentryHelper INSTANCE = new SentryHelper();
    }

    //sdk 初始化
    public void init() {
        // The beforeSend callback returns each event unchanged, so it alters nothing before
        // sending.
        Sentry.init(options -> {
            options.setDsn(context.getString(R.string.sentry_dsn));
            options.setEnvironment(context.getString(R.string.sentry_env));
            options.setBeforeSend(
                    (event, hint) -> {
                        return event;
                    });
        });
    }
    //设置用户信息
    public void setUserBaseInfo(String userId , String userName){
        // Lazy creation is repeated in every user setter, so any of them may be called first.
        if(user==null){
            user = new User();
        }
        user.setId(userId);
        user.setUsername(userName);
        // The whole User is sent again, so email, IP and other fields set by earlier calls are
        // preserved.
        Sentry.setUser(user);
    }
    //添加用户邮箱
    public void addUserEmailInfo(String userEmail){
        if(user==null){
            user = new User();
        }
        user.setEmail(userEmail);
        Sentry.setUser(user);
    }
    //添加用户的IP信息
    public void addUserIpInfo(String userIp){
        if(user==null){
            user = new User();
        }
        user.setIpAddress(userIp);
        Sentry.setUser(user);
    }

    /**
     * 添加用户基础信息
     * @param key 类型名称
     * @param name 用户名称例如：性别、年龄
     * @param bAdd 添加/删除
     */
    public void addUserOtherInfo(String key ,String name,boolean bAdd){
        if(user==null){
            user = new User();
        }
        // When bAdd is false only the key matters; name is ignored.
        if(bAdd){
            userOtherMap.put(key,name);
        }else {
            userOtherMap.remove(key);
        }
        user.setOthers(userOtherMap);
        Sentry.setUser(user);
    }

    /**
     *  添加额外的信息，例如：游戏进度
     * @param key 类型名称
     * @param name 额外信息的名称
     * @param bAdd 添加/删除
     */
    public void setExtraInfo(String key,String name,boolean bAdd){
        if(bAdd){
            Sentry.setExtra(key, name);
        }else {
            Sentry.removeExtra(key);
        }

    }

    /**
     *  添加用户Tag信息，例如：版本号
     * @param key 类型名称
     * @param name 用户Tag信息的名称
     * @param bAdd 添加/删除
     */
    public void setTagInfo(String key,String name,boolean bAdd){
        if(bAdd){
            Sentry.setTag(key, name);
        }else {
            Sentry.removeTag(key);
        }
    }

    /**
     * 调用Breadcrumb方法;用来提供Capture Exception 之前有用的上下文信息（Contextual）例如：网络日志或者其他资源日志
     * @param message 字符串  name
     */
    public void addBreadcrumb(String message){
        Sentry.addBreadcrumb(message);
    }

    /**
     * 调用Breadcrumb方法;用来提供Capture Exception 之前有用的上下文信息（Contextual）例如：网络日志或者其他资源日志
     * @param message 字符串 name
     * @param data  JSON 数据
     */
    public void addBreadcrumbWithData(String message,String data,String type){
        Breadcrumb breadcrumb = new Breadcrumb();
        breadcrumb.setMessage(message);


        // type and data must be non-null; the literal text "null" marks an absent value.
        if(!type.equals("null")){
            breadcrumb.setType(type);
        }

        if(!data.equals("null")){
            try {
                // Each top-level key becomes one data entry, and getString turns non-string values
                // into text, e.g. {"code":404} gives data code="404". If parsing fails, only a log
                // line is written and the breadcrumb is still added with its message and type.
                JSONObject  breadcrumbDataObj=new JSONObject(data);

                Iterator<String> nodeData = breadcrumbDataObj.keys();
                while(nodeData.hasNext()) {
                    String key = nodeData.next();
                    breadcrumb.setData(key,breadcrumbDataObj.getString(key));
                }

            } catch (JSONException e) {
                Log.v("addBreadcrumb","error");
            }

        }

        Sentry.addBreadcrumb(breadcrumb);
    }


    public void jsError(String msg, String stack) {

        // Message and stack are joined so that the same message with a different stack counts as a
        // separate error, e.g. "a" and "b" give "a\nb".
        String errMsg = msg + "\n" + stack;
        String errMsgMD5 = getMD5(errMsg);
        Integer md5ErrCount = jsErrMD5Map.get(errMsgMD5);
        // Only the first occurrence of a digest is captured; later identical errors are skipped
        // for the life of the process.
        if( md5ErrCount == null ) {
            jsErrMD5Map.put(errMsgMD5, 1);
            Sentry.captureException(new Throwable(errMsg));
        }
    }

/**
 * Returns the 16-byte MD5 digest as 32 lowercase hex characters, encoding the string with the
 * platform default charset.
 */
public String getMD5(String val)   {
    MessageDigest md5 = null;
    try  {
        md5 = MessageDigest.getInstance("MD5");
        md5.update(val.getBytes());
        byte[] m = md5.digest();
        //返回的是byte[]，要转化为String存储比较方便
        StringBuffer md5Str =new StringBuffer();
        for (int i = 0;i < m.length; i++)
        {
            int v = m[i];
            // Java bytes are signed, so a byte of -1 becomes 255 and prints as "ff".
            if(v < 0){
                v = v + 256;
            }
            // Pads single-digit values so that each byte yields two characters, e.g. 10 prints as
            // "0a" rather than "a".
            if(v < 16){
                md5Str.append("0");
            }
            md5Str.append(Integer.toHexString(v));
        }
        return md5Str.toString();
    }  catch(Exception e)  {
        e.printStackTrace();
        // Any failure is printed and yields null instead of a digest.
        return null;
    }
}


    public void setSentryEnvironment(String env){
        // Applied to the current hub's options as well as the field, so events sent afterwards
        // carry the new environment.
        sentryEnvironment = env;
        Sentry.getCurrentHub().getOptions().setEnvironment(env);
    }


    /**
     * Each static wrapper delegates to the singleton through the no-argument getInstance, so it
     * only reaches the activity stored by an earlier getInstance(AppActivity) call.
     */
    public static void setSentryUserBaseInfo(String strUserId , String strUserName){
        SentryHelper.getInstance().setUserBaseInfo(strUserId,strUserName);
    }

    public static void setSentryUserEmailInfo(String strUserEmail){
        SentryHelper.getInstance().addUserEmailInfo(strUserEmail);
    }

    public static void addSentryUserIpInfo(String strUserIp){
        SentryHelper.getInstance().addUserIpInfo(strUserIp);
    }

    public static void addSentryUserOtherInfo(String strKey ,String strName,boolean bAdd){

        SentryHelper.getInstance().addUserOtherInfo(strKey,strName,bAdd);
    }

    public static void setSentryExtraInfo(String strKey,String strName,boolean bAdd){
        SentryHelper.getInstance().setExtraInfo(strKey,strName,bAdd);
    }

    public static void setSentryTagInfo(String strKey,String strName,boolean bAdd){
        SentryHelper.getInstance().setTagInfo(strKey,strName,bAdd);
    }

    public static void addSentryBreadcrumb(String message){
        SentryHelper.getInstance().addBreadcrumb(message);
    }

    public static void addSentryBreadcrumbWithData(String message,String data,String type){
        SentryHelper.getInstance().addBreadcrumbWithData(message,data,type);
    }

    public static void setAppSentryEnvironment(String env){
        SentryHelper.getInstance().setSentryEnvironment(env);
    }

    public static void setSentryJsError(String msg, String stack) {
        SentryHelper.getInstance().jsError(msg, stack);
    }
}
