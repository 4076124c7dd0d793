/*
 * Holds per-session snake state (level, revive flags, combo, spawn protection, speeds) together
 * with a lowercase hex MD5 hash derived from seed. The constructor computes the hash once, and
 * hash is not updated when seed changes, so refreshHash must be called after each change.
 * computeHash builds the source string, getMD5 digests its UTF-8 bytes, and MD5 turns the digest
 * into hex.
 */
package app.snake;

import android.text.TextUtils;

import app.util.HexUtils;

import java.io.UnsupportedEncodingException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Locale;

public class SessionHash {
    public int levelIndex = 0;
    public boolean enabled = true;
    public boolean reviveQueued = false ;
    public int seed = 0;
    public String hash = "";
    public boolean reviveReady = false;
    public int reviveWait = 0;
    public int combo = 0;
    public int spawnProtection = 0;
    public int speed = 1;
    public int boostSpeed = 2;

    public SessionHash(){
        refreshHash();
    }

    /**
     * Foods needed for one more segment rise by 6 every 250 segments: 0–249 segments need 6, and
     * 250–499 need 12.
     */
    public int foodPerSegment(int segments) {
        return (segments / 250+1) * 6;
    }

    public final void refreshHash() {
        this.hash = computeHash();
    }

    /**
     * 计算 seed/3 拼接 "a123" 的MD5
     */
    public final String computeHash() {
        // Integer division groups seeds in threes: seeds 6, 7 and 8 all give "2a123" and therefore
        // the same hash.
        String source = (this.seed / 3) + "a123";
        return MD5(source);
    }

    /**
     * 取key的md5值，小写十六进制
     */
    private String MD5(String key) {
        // The source from computeHash always ends in the fixed suffix, so it is never empty here;
        // an empty key returns "".
        if (TextUtils.isEmpty(key)) {
            return "";
        }
        String r = null;
        try {
            byte[] digest = getMD5(key.getBytes("UTF-8"));
            String hex;
            if (digest != null && digest.length != 0) {
                char[] digits = HexUtils.HEX_DIGITS;
                char[] chars = new char[digest.length * 2];
                int pos = 0;
                for (byte b : digest) {
                    // b >> 4 sign-extends negative bytes, and & 0xf keeps only the high nibble:
                    // for b = -1, -1 >> 4 is -1, and masking gives 15.
                    chars[pos++] = digits[b >> 4 & 0xf];
                    chars[pos++] = digits[b & 0xf];
                }
                hex = new String(chars);
            } else {
                hex = "";
            }
            // The result is lowercase whatever the case of HEX_DIGITS. Locale.US keeps the casing
            // independent of the device locale.
            r = hex.toLowerCase(Locale.US);
        } catch (UnsupportedEncodingException e) {
            r = "";
        }
        return r;
    }

    /**
     * Returns null for null or empty input, or when MD5 is unavailable; the caller then produces
     * "".
     */
    private byte[] getMD5(byte[] data) {
        if (data == null || data.length == 0) {
            return null;
        }
        byte[] hash = null;
        try {
            MessageDigest digest = MessageDigest.getInstance("MD5");
            digest.reset();
            digest.update(data);
            hash = digest.digest();
        } catch (NoSuchAlgorithmException ex) {
        }
        return hash;
    }
}
