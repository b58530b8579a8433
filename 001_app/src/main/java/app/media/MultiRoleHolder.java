/*
 * Builds an androidx MasterKey whose AES key lives in the Android Keystore. A spec is either
 * derived from the alias in payload after setKeyScheme sets count to 1, or must already sit in
 * extra. buildKeyset checks that the spec is exactly AES-256 GCM, NoPadding, encrypt and decrypt.
 * It then generates the key under a class-wide lock if the alias is missing and wraps the alias
 * and spec in a MasterKey. setKeyScheme must come before any spec is stored.
 */
package app.media;

import android.content.Context;
import android.security.keystore.KeyGenParameterSpec;
import android.security.keystore.KeyProperties;

import androidx.security.crypto.MasterKey;

import java.io.IOException;
import java.security.GeneralSecurityException;
import java.security.KeyStore;
import java.security.ProviderException;

import javax.crypto.KeyGenerator;

public class MultiRoleHolder
{
    public final int type;
    /**
     * Keystore alias for the derived default spec.
     */
    public Object payload;
    /**
     * 1 after setKeyScheme, which makes buildKeyset derive the default spec; 0 means a spec must
     * already be in extra.
     */
    public int count;
    /**
     * Holds the KeyGenParameterSpec; null until it is set or derived.
     */
    public Object extra;
    public Context context;

    public MasterKey buildKeyset() throws IOException, GeneralSecurityException {
        if (count == 0 && ((KeyGenParameterSpec) extra) == null) {
            throw new IllegalArgumentException("build() called before setKeyGenParameterSpec or setKeyScheme.");
        }
        // With count 1, any spec already in extra is replaced by the default one.
        if (count == 1) {
            // The default spec uses the alias held in payload, purposes encrypt | decrypt, and
            // AES-256 GCM without padding.
            this.extra = new KeyGenParameterSpec.Builder((String) payload, KeyProperties.PURPOSE_ENCRYPT | KeyProperties.PURPOSE_DECRYPT)
                    .setBlockModes("GCM")
                    .setEncryptionPaddings("NoPadding")
                    .setKeySize(256)
                    .build();
        }
        if (((KeyGenParameterSpec) extra) != null) {
            Object lockClass = MultiRoleHolder.class;
            
            // validateKeyGenParameterSpec
            KeyGenParameterSpec spec = (KeyGenParameterSpec) this.extra;
            // Each check needs an exact match, e.g. a 128-bit key fails here and block modes
            // {"GCM","CBC"} fail the next check.
            if (spec.getKeySize() != 256) {
                throw new IllegalArgumentException("invalid key size, want 256 bits got " + spec.getKeySize() + " bits");
            }
            if (!java.util.Arrays.equals(spec.getBlockModes(), new String[]{"GCM"})) {
                throw new IllegalArgumentException("invalid block mode, want GCM got " + java.util.Arrays.toString(spec.getBlockModes()));
            }
            if (spec.getPurposes() != (KeyProperties.PURPOSE_ENCRYPT | KeyProperties.PURPOSE_DECRYPT)) {
                throw new IllegalArgumentException("invalid purposes mode, want PURPOSE_ENCRYPT | PURPOSE_DECRYPT got " + spec.getPurposes());
            }
            if (!java.util.Arrays.equals(spec.getEncryptionPaddings(), new String[]{"NoPadding"})) {
                throw new IllegalArgumentException("invalid padding mode, want NoPadding got " + java.util.Arrays.toString(spec.getEncryptionPaddings()));
            }
            // A validity of 0 or less means authentication for every operation, which is refused.
            if (spec.isUserAuthenticationRequired() && spec.getUserAuthenticationValidityDurationSeconds() < 1) {
                throw new IllegalArgumentException("per-operation authentication is not supported (UserAuthenticationValidityDurationSeconds must be >0)");
            }

            // The class lock makes the alias check and key generation atomic across instances in
            // this process, so one alias never gets two keys at once.
            synchronized (MultiRoleHolder.class) {
                String alias = ((KeyGenParameterSpec) this.extra).getKeystoreAlias();
                KeyStore store = KeyStore.getInstance("AndroidKeyStore");
                // AndroidKeyStore is loaded without a stream or password.
                store.load(null);
                // A key already stored under the alias is reused as it is, without generating a
                // new one.
                if (!store.containsAlias(alias)) {
                    try {
                        KeyGenerator keyGenerator = KeyGenerator.getInstance("AES", "AndroidKeyStore");
                        keyGenerator.init((KeyGenParameterSpec) this.extra);
                        keyGenerator.generateKey();
                    } catch (ProviderException e) {
                        // Wraps the unchecked ProviderException in the checked exception that
                        // callers already handle.
                        throw new GeneralSecurityException(e.getMessage(), e);
                    }
                }
            }

            return new MasterKey.Builder(this.context, ((KeyGenParameterSpec) this.extra).getKeystoreAlias())
                .setKeyGenParameterSpec((KeyGenParameterSpec) this.extra).build();
        } else {
            throw new NullPointerException("KeyGenParameterSpec was null after build() check");
        }
    }

    public void setKeyScheme() {
        if (MasterKey.KeyScheme.AES256_GCM.ordinal() != 0) {
            throw new IllegalArgumentException("Unsupported scheme: ".concat("AES256_GCM"));
        }
        // A scheme is only accepted before any spec has been stored.
        if (((KeyGenParameterSpec) this.extra) != null) {
            throw new IllegalArgumentException("KeyScheme set after setting a KeyGenParamSpec");
        }
        this.count = 1;
    }

    /**
     * The alias and the application context are stored. With count 0 and extra null, buildKeyset needs setKeyScheme or a
     * spec first.
     */
    public MultiRoleHolder(Context context) {
        this.type = 6;
        this.context = context.getApplicationContext();
        this.payload = "_androidx_security_master_key_";
    }
}
