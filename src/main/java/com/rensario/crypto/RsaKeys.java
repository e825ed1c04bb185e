/*
 * Wraps an RSA public key, private key or both, built from a KeyPair, from Base64 X.509 or PKCS#8
 * encodings, or from Base64 modulus and exponent parts, and exports them back in those forms. Each
 * constructor stores the keys it gets and then calls updateKeyUsage, which derives keyUsage from
 * which keys are non-null. The static factories catch any exception, log it through AppLogger and
 * return null. Every export method returns null when its key is absent or the conversion throws.
 */
package com.rensario.crypto;

import android.util.Base64;

import com.rensario.encchat.util.AppLogger;

import java.math.BigInteger;
import java.security.KeyFactory;
import java.security.KeyPair;
import java.security.PrivateKey;
import java.security.PublicKey;
import java.security.spec.PKCS8EncodedKeySpec;
import java.security.spec.RSAPrivateKeySpec;
import java.security.spec.RSAPublicKeySpec;
import java.security.spec.X509EncodedKeySpec;

public class RsaKeys {
    
    private String label;
    private PublicKey publicKey;
    private PrivateKey privateKey;
    private KeyPair keyPair;
    /**
     * Stays null until updateKeyUsage finds at least one key, so a holder built with only null
     * keys reports null here.
     */
    private KeyUsage keyUsage = null;
    
    /**
     * Reads Base64 without line wraps into X.509 SubjectPublicKeyInfo bytes; returns null for null
     * input and for any decoding or parsing failure.
     */
    public static RsaKeys fromPublicBase64(String publicKeyBase64) {
        if(publicKeyBase64 != null) {
            try {
                byte[] publicKeyBytes = Base64.decode(publicKeyBase64, Base64.NO_WRAP);
                X509EncodedKeySpec spec = new X509EncodedKeySpec(publicKeyBytes);
                KeyFactory kf = KeyFactory.getInstance("RSA");
                PublicKey pubKey = kf.generatePublic(spec);
                return new RsaKeys(pubKey);
            } catch (Exception  e) {
                AppLogger.logError("RSAObject", "initPubKeyFromBase64:e:" + e);
            }
        }
        return null;
    }
    
    /**
     * Same flow as fromPublicBase64 but for PKCS#8 private key bytes, the form getPrivateKeyBase64
     * produces.
     */
    public static RsaKeys fromPrivateBase64(String privateKeyBase64) {
        if(privateKeyBase64 != null) {
            try {
                byte[] privateKeyBytes = Base64.decode(privateKeyBase64, Base64.NO_WRAP);
                PKCS8EncodedKeySpec keySpec = new PKCS8EncodedKeySpec(privateKeyBytes);
                KeyFactory kf = KeyFactory.getInstance("RSA");
                PrivateKey privateKey = kf.generatePrivate(keySpec);
                return new RsaKeys(privateKey);
            } catch (Exception e) {
                AppLogger.logError("RSAObject", "initPriKeyFromBase64:e:"+e);
            }
        }
        return null;
    }
    
    /**
     * Leaves the private pair null so that fromKeyParts builds only a public key.
     */
    public static RsaKeys fromPublicKeyParts(String exponentBase64, String modulusBase64) {
        return fromKeyParts(exponentBase64, modulusBase64, null, null);
    }
    
    /**
     * Passes the two strings as the private exponent and modulus, with the public pair left null.
     */
    public static RsaKeys fromPrivateKeyParts(String exponentBase64, String modulusBase64) {
        return fromKeyParts(null, null, exponentBase64, modulusBase64);
    }
    
    /**
     * Each key is built only when both of its strings are non-null, and the result is null when
     * neither pair is given. A throw in either pair returns null for the whole call, even if the
     * other pair was valid.
     */
    public static RsaKeys fromKeyParts(String publicExponentBase64, String publicModulusBase64, String privateExponentBase64, String privateModulusBase64) {
        try {
            PublicKey publicKey = null; 
            PrivateKey privateKey = null;
            
            if(publicExponentBase64 != null && publicModulusBase64 != null) {
            
                byte[] exponentBytes = Base64.decode(publicExponentBase64, Base64.NO_WRAP);
                byte[] modulusBytes = Base64.decode(publicModulusBase64, Base64.NO_WRAP);

                // Signum 1 reads the bytes as an unsigned big-endian magnitude, so a leading 0x80
                // byte stays positive and a leading 0x00 sign byte is harmless; the bytes 01 00 01
                // give 65537.
                BigInteger modulus = new BigInteger(1, modulusBytes);
                BigInteger exponent = new BigInteger(1, exponentBytes);
                
                // The public key asks for the "BC" provider by name; if that provider is not
                // registered the call throws and the whole method returns null. The private key
                // below uses the default provider.
                KeyFactory fact = KeyFactory.getInstance("RSA", "BC");
                RSAPublicKeySpec pubKeySpec = new RSAPublicKeySpec(modulus, exponent);
                publicKey = fact.generatePublic(pubKeySpec);
                
            }
            
            if(privateExponentBase64 != null && privateModulusBase64 != null) {
            
                byte[] exponentBytes = Base64.decode(privateExponentBase64, Base64.NO_WRAP);
                byte[] modulusBytes = Base64.decode(privateModulusBase64, Base64.NO_WRAP);
                BigInteger modulus = new BigInteger(1, modulusBytes);
                BigInteger exponent = new BigInteger(1, exponentBytes);

                KeyFactory fact = KeyFactory.getInstance("RSA");
                RSAPrivateKeySpec priKeySpec = new RSAPrivateKeySpec(modulus, exponent);
                privateKey = fact.generatePrivate(priKeySpec);
            
            }
            
            RsaKeys keys = null;
            
            // Chooses the constructor that matches which keys exist, so keyUsage comes out as
            // both, encryptOnly or decryptOnly.
            if(publicKey != null && privateKey != null) {
                keys = new RsaKeys(publicKey, privateKey);
            } else if(publicKey != null) {
                keys = new RsaKeys(publicKey);
            } else if(privateKey != null) {
                keys = new RsaKeys(privateKey);
            } 
            
            return keys;
            
        } catch (Exception e) {
            AppLogger.logError("RSAObject", "initPubPriFromBase64:e:"+e);
            return null;
        }
        
    }
    
    /**
     * The only constructor that stores keyPair; a null pair throws NullPointerException on
     * getPrivate.
     */
    public RsaKeys(KeyPair keyPair) {
        setKeyPair(keyPair);
        setPrivateKey(keyPair.getPrivate());
        setPublicKey(keyPair.getPublic());
        updateKeyUsage();
    }
    
    public RsaKeys(PrivateKey privateKey) {
        setPrivateKey(privateKey);
        updateKeyUsage();
    }
    
    public RsaKeys(PublicKey publicKey) {
        setPublicKey(publicKey);
        updateKeyUsage();
    }
    
    public RsaKeys(PublicKey publicKey, PrivateKey privateKey) {
        setPublicKey(publicKey);
        setPrivateKey(privateKey);
        updateKeyUsage();
    }
    
    /**
     * Leaves keyUsage unchanged when both keys are null. Callers who change keys through the
     * public setters must call this again for keyUsage to follow.
     */
    public void updateKeyUsage() {
        if(publicKey != null && privateKey != null) {
            setKeyUsage(KeyUsage.both);
        } else if(publicKey != null) {
            setKeyUsage(KeyUsage.encryptOnly);
        } else if(privateKey != null) {
            setKeyUsage(KeyUsage.decryptOnly);
        }
    }
    
    public void setKeyUsage(KeyUsage usage) {
        this.keyUsage = usage;
    }
    
    public void setKeyPair(KeyPair keyPair) {
        this.keyPair = keyPair;
    }
    
    public void setPrivateKey(PrivateKey privateKey) {
        this.privateKey = privateKey;
    }
    
    public void setPublicKey(PublicKey publicKey) {
        this.publicKey = publicKey;
    }
    
    public PublicKey getPublicKey() {
        return publicKey;
    }
    
    public PrivateKey getPrivateKey() {
        return privateKey;
    }
    
    public void setLabel(String label) {
        this.label = label;
    }
    
    public KeyPair getKeyPair() {
        return keyPair;
    }
    
    /**
     * getEncoded yields the X.509 form, so the string round-trips through fromPublicBase64.
     */
    public String getPublicKeyBase64() {
        if(publicKey != null) {
            return Base64.encodeToString(publicKey.getEncoded(), Base64.NO_WRAP);
        }
        return null;
    }
    
    public String getPrivateKeyBase64() {
        if(privateKey != null) {
            return Base64.encodeToString(privateKey.getEncoded(), Base64.NO_WRAP);
        }
        return null;
    }
    
    /**
     * The key is converted to its modulus and exponent through an RSAPublicKeySpec from the
     * default RSA KeyFactory.
     */
    public String getPublicModulusBase64() {
        if(publicKey != null) {
            try {
                KeyFactory fact = KeyFactory.getInstance("RSA");
                RSAPublicKeySpec pub = fact.getKeySpec(publicKey, RSAPublicKeySpec.class);
                byte[] modParts = pub.getModulus().toByteArray();
                // The first byte is always dropped (sign byte of the two's-complement form)
                byte[] nonzero = new byte[modParts.length-1];
                // A 2048-bit modulus has its top bit set, so toByteArray returns 257 bytes
                // starting with 0x00; the copy keeps the 256 magnitude bytes.
                for (int i = 0; i < nonzero.length; i++) {
                    nonzero[i] = modParts[i+1];
                }
                return Base64.encodeToString(nonzero, Base64.NO_WRAP);
            } catch (Exception e) {
                AppLogger.logError("RSAObject", "getModulus:e:"+e);
            }
        }
        return null;
    }
    
    public String getPublicExponentBase64() {
        if(publicKey != null) {
            try {
                KeyFactory fact = KeyFactory.getInstance("RSA");
                RSAPublicKeySpec pub = fact.getKeySpec(publicKey, RSAPublicKeySpec.class);
                // The exponent keeps its two's-complement form; 65537 encodes as the three bytes
                // 01 00 01, with no sign byte since its top bit is clear.
                return Base64.encodeToString(pub.getPublicExponent().toByteArray(), Base64.NO_WRAP);
            } catch (Exception e) {
                AppLogger.logError("RSAObject", "getModulus:e:"+e);
            }
        }
        return null;
    }
    
    
    public String getPrivateModulusBase64() {
        if(privateKey != null) {
            try {
                KeyFactory fact = KeyFactory.getInstance("RSA");
                RSAPrivateKeySpec pri = fact.getKeySpec(privateKey, RSAPrivateKeySpec.class);
                // Unlike getPublicModulusBase64 this keeps any leading sign byte; fromKeyParts
                // reads either form the same way because it parses with signum 1.
                return Base64.encodeToString(pri.getModulus().toByteArray(), Base64.NO_WRAP);
            } catch (Exception e) {
                AppLogger.logError("RSAObject", "getModulus:e:"+e);
            }
        }
        return null;
    }
    
    public String getPrivateExponentBase64() {
        if(privateKey != null) {
            try {
                KeyFactory fact = KeyFactory.getInstance("RSA");
                RSAPrivateKeySpec pri = fact.getKeySpec(privateKey, RSAPrivateKeySpec.class);
                // The spec from getKeySpec carries only the modulus and the private exponent.
                return Base64.encodeToString(pri.getPrivateExponent().toByteArray(), Base64.NO_WRAP);
            } catch (Exception e) {
                AppLogger.logError("RSAObject", "getModulus:e:"+e);
            }
        }
        return null;
    }
    
    /**
     * Null when the holder has no keys.
     */
    public KeyUsage getKeyUsage() {
        return this.keyUsage;
    }
    
    public String getLabel() {
        return label;
    }
    
}
