// Stand-in for the Android keystore's AES KeyGenerator: makes a key of the KeyGenParameterSpec's size and stores it under its alias.
package androidkeystore;

import java.lang.reflect.Method;
import java.security.InvalidAlgorithmParameterException;
import java.security.SecureRandom;
import java.security.spec.AlgorithmParameterSpec;

import javax.crypto.KeyGeneratorSpi;
import javax.crypto.SecretKey;
import javax.crypto.spec.SecretKeySpec;

/**
 * As on Android, the generator must be initialised with a KeyGenParameterSpec; the key is saved in
 * the in-memory keystore under the spec's alias. Without a key size the spec gets 128 bits.
 */
public final class AesKeyGeneratorSpi extends KeyGeneratorSpi {
    private String alias;
    private int keySizeBits = 128;
    private SecureRandom random;

    @Override
    protected void engineInit(SecureRandom random) {
        throw new UnsupportedOperationException("Initialise with a KeyGenParameterSpec");
    }

    @Override
    protected void engineInit(AlgorithmParameterSpec params, SecureRandom random)
            throws InvalidAlgorithmParameterException {
        // The spec is read by reflection, so the provider works whichever class loader (the test
        // sandbox's or the JVM's) loaded android.security.keystore.KeyGenParameterSpec.
        if (params == null || !params.getClass().getName().equals("android.security.keystore.KeyGenParameterSpec")) {
            throw new InvalidAlgorithmParameterException("A KeyGenParameterSpec is required");
        }
        String specAlias = (String) read(params, "getKeystoreAlias");
        int specSize = (Integer) read(params, "getKeySize");
        int size = specSize > 0 ? specSize : 128;
        if (size != 128 && size != 192 && size != 256) {
            throw new InvalidAlgorithmParameterException("Unsupported AES key size: " + size);
        }
        if (specAlias == null || specAlias.isEmpty()) {
            throw new InvalidAlgorithmParameterException("The spec has no keystore alias");
        }
        this.alias = specAlias;
        this.keySizeBits = size;
        this.random = random != null ? random : new SecureRandom();
    }

    private static Object read(AlgorithmParameterSpec spec, String getter)
            throws InvalidAlgorithmParameterException {
        try {
            Method method = spec.getClass().getMethod(getter);
            return method.invoke(spec);
        } catch (ReflectiveOperationException e) {
            throw new InvalidAlgorithmParameterException("Cannot read " + getter, e);
        }
    }

    @Override
    protected void engineInit(int keysize, SecureRandom random) {
        throw new UnsupportedOperationException("Initialise with a KeyGenParameterSpec");
    }

    @Override
    protected SecretKey engineGenerateKey() {
        if (alias == null) {
            throw new IllegalStateException("Not initialised");
        }
        byte[] bytes = new byte[keySizeBits / 8];
        random.nextBytes(bytes);
        // The key bytes are readable through getEncoded here, whereas Android keystore keys give
        // null; the spec's purposes, block modes and paddings are also neither kept nor enforced.
        SecretKey key = new SecretKeySpec(bytes, "AES");
        InMemoryKeyStoreSpi.putKey(alias, key);
        return key;
    }
}
