// Stand-in for the Android keystore ("AndroidKeyStore" JCA provider), which Robolectric lacks: AES keys kept in memory.
package androidkeystore;

import java.security.Provider;
import java.security.Security;

/**
 * Registers a KeyStore of type "AndroidKeyStore" and an AES KeyGenerator under the provider name
 * "AndroidKeyStore", as the platform does. Keys live in memory for the life of the process.
 */
public final class AndroidKeyStoreProvider extends Provider {
    public static final String NAME = "AndroidKeyStore";

    public AndroidKeyStoreProvider() {
        super(NAME, 1.0, "In-memory Android keystore");
        put("KeyStore." + NAME, InMemoryKeyStoreSpi.class.getName());
        // Only AES keys can be generated here; Android's provider also generates RSA and EC key
        // pairs.
        put("KeyGenerator.AES", AesKeyGeneratorSpi.class.getName());
    }

    /**
     * Adds the provider after the installed ones, so only callers that ask for "AndroidKeyStore"
     * get it. Does nothing when it is already installed.
     */
    public static synchronized void install() {
        if (Security.getProvider(NAME) == null) {
            Security.addProvider(new AndroidKeyStoreProvider());
        }
    }
}
