package com.dornemex.emp.shell;

import android.app.Activity;
import android.content.Intent;
import android.util.Base64;

import com.dornemex.emp.shell.module.ShellContextParamsModule;
import com.dornemex.emp.shell.module.ShellSPConfigModule;

import java.security.MessageDigest;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

public final class ShellUtils {

    private ShellUtils() {
    }

    /**
     * Encode a secret (password, sms code) of a login for transfer: DES/ECB/PKCS5Padding with the
     * first 8 bytes of MD5(UTF-8 user name) as key, then Base64 without line breaks.
     */
    public static String encodeLoginInfo(String userName, String secret) {
        // A null secret gives null, not an encoded empty string. A null user name uses the MD5 of
        // "" as the key source.
        if (secret == null)
            return null;
        try {
            byte[] digest = MessageDigest.getInstance("MD5").digest(
                    (userName == null ? "" : userName).getBytes("UTF-8"));
            byte[] key = new byte[8];
            // DES takes an 8-byte key, so only the first 8 of the 16 digest bytes are used.
            System.arraycopy(digest, 0, key, 0, 8);
            Cipher cipher = Cipher.getInstance("DES/ECB/PKCS5Padding");
            cipher.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(key, "DES"));
            // Padding fills whole 8-byte blocks. A 6-byte secret becomes 8 bytes, which is 12
            // Base64 characters. NO_WRAP keeps the result on one line.
            return Base64.encodeToString(cipher.doFinal(secret.getBytes("UTF-8")), Base64.NO_WRAP);
        } catch (Exception e) {
            // Any failure becomes an unchecked exception, so callers never get null on error.
            throw new IllegalStateException("cannot encode login info", e);
        }
    }

    /**
     * Forget the login of the shell (after logout): password and the ids of the account.
     * The user name stays for the next login.
     */
    public static void clearShellContext() {
        ShellContextParamsModule ctx = ShellContextParamsModule.getInstance();
        // The password becomes "" rather than null, here and in ShellSPConfigModule. The user name
        // is left untouched.
        ctx.setCurPassword("");
        ctx.setCurUserId(null);
        ctx.setOpenId(null);
        ctx.setoId(null);
        ctx.setOrgId(null);
        ctx.setOpen_bizId(null);
        ctx.setOpen_name(null);
        ctx.setOpen_photoUrl(null);
        ctx.setOpen_gender(null);
        ctx.setOpen_companyName(null);
        ctx.setSsoToken(null);
        ctx.setSsoTokenType(null);
        ShellSPConfigModule.getInstance().setPassword("");
    }

    /**
     * Open the XT login screen of this app (action Shell.ACTION_XT_LOGIN).
     */
    public static void gotoXTLoginActivity(Activity act) {
        Intent intent = new Intent(Shell.ACTION_XT_LOGIN);
        intent.setPackage(act.getPackageName());
        act.startActivity(intent);
    }
}
