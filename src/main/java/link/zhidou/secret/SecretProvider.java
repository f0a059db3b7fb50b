package link.zhidou.secret;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.content.pm.SigningInfo;
import android.os.Build;

import java.security.MessageDigest;
import java.util.Collections;
import java.util.Locale;
import java.util.Set;

/**
 * The app's secrets: the maker's signing-certificate digest and the app id. The maker keeps both
 * hidden and this tree does not hold them, so on a build made here the signature check fails and
 * there is no app id.
 */
public class SecretProvider {
    /**
     * SHA-256 digests (upper-case hex) of the maker's signing certificates; hidden, none here.
     */
    private static final Set<String> MAKER_CERT_DIGESTS = Collections.emptySet();

    /**
     * True only when every signing certificate of the installed package is one of the maker's.
     */
    public static boolean checkSignature(Context context) {
        try {
            Signature[] signatures = getSignatures(context);
            if (signatures == null || signatures.length == 0) {
                return false;
            }
            for (Signature signature : signatures) {
                if (!MAKER_CERT_DIGESTS.contains(sha256(signature.toByteArray()))) {
                    return false;
                }
            }
            return true;
        } catch (Exception e) {
            return false;
        }
    }

    /**
     * The app id the backend and the engines know this app by. It is hidden with the maker's
     * secrets; this tree holds none, so it is null.
     */
    public static String getAppId(Context context) {
        return null;
    }

    @SuppressWarnings("deprecation")
    private static Signature[] getSignatures(Context context) throws PackageManager.NameNotFoundException {
        PackageManager pm = context.getPackageManager();
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            PackageInfo info = pm.getPackageInfo(context.getPackageName(), PackageManager.GET_SIGNING_CERTIFICATES);
            SigningInfo signingInfo = info.signingInfo;
            if (signingInfo == null) {
                return null;
            }
            return signingInfo.hasMultipleSigners() ? signingInfo.getApkContentsSigners()
                    : signingInfo.getSigningCertificateHistory();
        }
        return pm.getPackageInfo(context.getPackageName(), PackageManager.GET_SIGNATURES).signatures;
    }

    private static String sha256(byte[] data) throws Exception {
        StringBuilder sb = new StringBuilder();
        for (byte b : MessageDigest.getInstance("SHA-256").digest(data)) {
            sb.append(String.format(Locale.ROOT, "%02X", b));
        }
        return sb.toString();
    }
}
