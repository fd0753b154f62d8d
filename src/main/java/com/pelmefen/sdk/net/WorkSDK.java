/*
 * Holds the SDK's global state: the application context, an init flag and an MD5 signature of the
 * app credentials, plus helpers that keep values in a private preferences file under prefixed
 * keys. init records the context and signature, and on the first call starts a server verification
 * unless the preferences already hold an entry for that signature. isVerified then reads the
 * stored boolean for the signature, which SDKRequest checks before each device call.
 */
package com.pelmefen.sdk.net;

import android.content.Context;
import android.content.SharedPreferences;

import java.io.UnsupportedEncodingException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public class WorkSDK {

    private static final String PREFS_NAME = "WorkSDK";
    private static Context appContext;
    private static boolean initialized;
    static String signature;

    /**
     * Each key gets the __sdk_ prefix; commit writes synchronously, blocking the caller until
     * saved. init must have set appContext before any of these helpers run.
     */
    protected static void saveLong( String key, long value )
    {
        SharedPreferences settings = appContext.getSharedPreferences( PREFS_NAME, 0 );
        SharedPreferences.Editor editor = settings.edit();
        editor.putLong( "__sdk_" + key, value );
        editor.commit();
    }

    protected static void saveBoolean( String key, boolean value )
    {
        SharedPreferences settings = appContext.getSharedPreferences( PREFS_NAME, 0 );
        SharedPreferences.Editor editor = settings.edit();
        editor.putBoolean( "__sdk_" + key, value );
        editor.commit();
    }

    protected static boolean hasPref( String key )
    {
        SharedPreferences settings = appContext.getSharedPreferences( PREFS_NAME, 0 );
        return settings.contains( "__sdk_" + key );
    }

    /**
     * Absent keys read as false or 0, the same as stored false or 0.
     */
    protected static boolean getBoolean2(String key){
        SharedPreferences settings = appContext.getSharedPreferences( PREFS_NAME, 0 );
        return settings.getBoolean( "__sdk_" + key, false );
    }

    protected static long getLong2(String key){
        SharedPreferences settings = appContext.getSharedPreferences( PREFS_NAME, 0 );
        return settings.getLong( "__sdk_" + key, 0 );
    }

    /**
     * Checks presence only, so any stored value for this signature, true or false, makes init skip
     * verification.
     */
    private static boolean hasStoredSignature( final String signature )
    {
        return hasPref( signature );
    }

    private static boolean isSignatureVerified( final String signature )
    {
        return getBoolean2( signature );
    }

    /**
     * Returns 32 upper-case hex characters, two per digest byte; for example byte 0x0A becomes 0A,
     * and a negative byte such as -1 becomes FF.
     */
    private static String md5Hex( String message ) {
        byte[] bytes;
        try {
            MessageDigest md =
                    MessageDigest.getInstance( "MD5" );
            bytes = md.digest( message.getBytes( "UTF-8" ) );
        } catch ( NoSuchAlgorithmException e ) {
            throw new RuntimeException( "Huh, MD5 should be supported?", e );
        } catch ( UnsupportedEncodingException e ) {
            throw new RuntimeException( "Huh, UTF-8 should be supported?", e );
        }
        // Upper-case hex encoding of the digest
        StringBuilder sb = new StringBuilder( bytes.length * 2 );
        for ( byte b : bytes )
        {
            sb.append( String.format( "%02X", b ) );
        }
        return sb.toString();
    }

    /**
     * Context and signature are replaced on every call, but verification starts at most once per
     * process, since the static flag returns early on later calls.
     */
    public static synchronized void init(Context context, String appId, String appKey, String appSecret) {
        appContext = context;
        signature = md5Hex( appId + appKey + appSecret );
        
		if (initialized) {
			return;
		}
        initialized = true;

        if (hasStoredSignature( signature )) {
            return;
        }

        new SDKRequest()
                .verifyApp(context.getPackageName(), appId, appKey, appSecret)
                .setCallback(new InitCallback());
    }

    public static boolean isInited() {
        return initialized;
    }

    /**
     * Returns false before init, so checkInitialized reports the init message first in that case.
     */
    public static boolean isVerified() {
        if ( appContext == null || signature == null )
        {
            return false;
        }
        return isSignatureVerified( signature );
    }

}
