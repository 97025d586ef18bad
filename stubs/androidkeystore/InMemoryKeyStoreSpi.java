// Stand-in for the Android keystore's KeyStore (type "AndroidKeyStore"): secret keys held in memory by alias.
package androidkeystore;

import java.io.InputStream;
import java.io.OutputStream;
import java.security.Key;
import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.KeyStoreSpi;
import java.security.cert.Certificate;
import java.util.Collections;
import java.util.Date;
import java.util.Enumeration;
import java.util.LinkedHashMap;
import java.util.Map;

import javax.crypto.SecretKey;

/**
 * One store shared by every instance, like the device keystore. Only secret keys are kept; they
 * need no password, as on Android.
 */
public final class InMemoryKeyStoreSpi extends KeyStoreSpi {
    /**
     * Keys are lost when the process ends, unlike Android, whose keystore keeps them across
     * restarts.
     */
    private static final Map<String, SecretKey> KEYS = new LinkedHashMap<>();
    private static final Map<String, Date> CREATED = new LinkedHashMap<>();

    static synchronized void putKey(String alias, SecretKey key) {
        KEYS.put(alias, key);
        CREATED.put(alias, new Date());
    }

    @Override
    public Key engineGetKey(String alias, char[] password) {
        synchronized (InMemoryKeyStoreSpi.class) {
            return KEYS.get(alias);
        }
    }

    @Override
    public KeyStore.Entry engineGetEntry(String alias, KeyStore.ProtectionParameter protParam) {
        SecretKey key = (SecretKey) engineGetKey(alias, null);
        return key == null ? null : new KeyStore.SecretKeyEntry(key);
    }

    @Override
    public Certificate[] engineGetCertificateChain(String alias) {
        return null;
    }

    @Override
    public Certificate engineGetCertificate(String alias) {
        return null;
    }

    @Override
    public Date engineGetCreationDate(String alias) {
        synchronized (InMemoryKeyStoreSpi.class) {
            return CREATED.get(alias);
        }
    }

    @Override
    public void engineSetKeyEntry(String alias, Key key, char[] password, Certificate[] chain)
            throws KeyStoreException {
        // Private keys are refused here, though Android's keystore also holds key pairs with
        // certificate chains.
        if (!(key instanceof SecretKey)) {
            throw new KeyStoreException("Only secret keys are kept");
        }
        putKey(alias, (SecretKey) key);
    }

    @Override
    public void engineSetKeyEntry(String alias, byte[] key, Certificate[] chain) throws KeyStoreException {
        throw new KeyStoreException("Encoded keys are not supported");
    }

    @Override
    public void engineSetCertificateEntry(String alias, Certificate cert) throws KeyStoreException {
        throw new KeyStoreException("Certificates are not supported");
    }

    @Override
    public void engineDeleteEntry(String alias) {
        synchronized (InMemoryKeyStoreSpi.class) {
            KEYS.remove(alias);
            CREATED.remove(alias);
        }
    }

    @Override
    public Enumeration<String> engineAliases() {
        synchronized (InMemoryKeyStoreSpi.class) {
            return Collections.enumeration(new java.util.ArrayList<>(KEYS.keySet()));
        }
    }

    @Override
    public boolean engineContainsAlias(String alias) {
        synchronized (InMemoryKeyStoreSpi.class) {
            return KEYS.containsKey(alias);
        }
    }

    @Override
    public int engineSize() {
        synchronized (InMemoryKeyStoreSpi.class) {
            return KEYS.size();
        }
    }

    @Override
    public boolean engineIsKeyEntry(String alias) {
        return engineContainsAlias(alias);
    }

    @Override
    public boolean engineIsCertificateEntry(String alias) {
        return false;
    }

    @Override
    public String engineGetCertificateAlias(Certificate cert) {
        return null;
    }

    /**
     * Storing to a stream silently does nothing here, whereas Android's keystore throws
     * UnsupportedOperationException.
     */
    @Override
    public void engineStore(OutputStream stream, char[] password) {
        // Nothing to write: the store lives in memory.
    }

    @Override
    public void engineLoad(InputStream stream, char[] password) {
        // Nothing to read: the store lives in memory.
    }

    @Override
    public void engineLoad(KeyStore.LoadStoreParameter param) {
        // Nothing to read: the store lives in memory.
    }
}
