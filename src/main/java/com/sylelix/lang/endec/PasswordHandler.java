/*
 * Turns values into strings with ConvertUtil, then scrambles them through two Codec passes, and
 * undoes both passes on reading before converting back to the slot's type. Each pass picks a
 * random seed byte and XORs the bytes with a fixed key. It then Base64-encodes, XORs that text
 * with the seed, Base64-encodes again, and puts the seed in front so decode can recover it.
 * Because the seed is random, the same value can give different strings on different calls.
 */
package com.sylelix.lang.endec;

import com.sylelix.lang.SingletonClassLoader;
import com.sylelix.lang.converters.ConvertUtil;
import com.sylelix.utils.BASE64;

import java.io.IOException;
import java.util.Random;

/**
 * A default <tt>Handler</tt> which just convert value to string by <tt>ConvertUtil</tt> and encrypted.
 * 
 *
 */
public class PasswordHandler implements Handler
{
    
    /**
     * Deserializes a specific object from string, which with an optional encryptation.
     */
    public Object deserialize(String value, Name name)
    {
        if(value == null) return null;
        
        try{
            // Two decode passes mirror the two encode passes in serialize: the first strips the
            // outer layer, and the second yields the ConvertUtil text.
            String plain = Codec.decode(value);
            return ConvertUtil.convert(Codec.decode(plain), SingletonClassLoader.getInstance().loadClass(name.getType().getQulifiedName()));
        }catch(IOException e){
            throw new RuntimeException(e);
        }catch(ClassNotFoundException e){
            throw new RuntimeException(e);
        }
    }
    
    /**
     * Serializes a specific object to string, which with an optional encryptation.
     */
    public String serialize(Object value, Name name)
    {
        if(value == null) return null;
        
        String plain = ConvertUtil.convert(value);
        return Codec.encode(Codec.encode(plain));
    }
    
    private static class Codec 
    {
        /**
         * The layers are: XOR with a fixed key, Base64, XOR with the caller's key, then Base64.
         * decode(String, byte) applies the inverse steps in reverse order.
         */
        private static String encode(String str, byte key)
        {
            if(str == null){
                return null;
            }else if(str.length() == 0){
                return "";
            }
            
            String base64 = BASE64.encode(xor(str.getBytes(), (byte)15));
            
            byte[] xor = xor(base64.getBytes(), key);
            
            return BASE64.encode(xor);
        }
        
        private static String encode(String str)
        {
            if(str == null){
                return null;
            }else if(str.length() == 0){
                return "";
            }
            
            // The seed is written as the first character so decode(String) can read it back
            // without any shared state.
            byte seed = randomSeed();
            
            byte[] section = encode(str, seed).getBytes();
            
            byte[] secret = new byte[section.length + 1];
            secret[0] = seed;
            System.arraycopy(section, 0, secret, 1, section.length);
            
            return new String(secret);
        }
        
        private static String decode(String str, byte key) throws IOException
        {
            if(str == null){
                return null;
            }else if(str.length() == 0){
                return "";
            }
            
            byte[] bytes = BASE64.decode(str);
            
            byte[] xors = xor(bytes, key);
            
            byte[] base64 = BASE64.decode(new String(xors));
            
            byte[] xorBytes = xor(base64, (byte)15);
            
            return new String(xorBytes);
        }

        private static String decode(String str) throws IOException
        {
            if(str == null){
                return null;
            }else if(str.length() == 0){
                return "";
            }
            
            // The first byte is taken as the seed and the rest as the cipher text, which reverses
            // the layout built by encode(String).
            byte[] secret = str.getBytes();
            
            byte seed = secret[0];
            
            byte[] cipher = new byte[secret.length - 1];
            System.arraycopy(secret, 1, cipher, 0, cipher.length);
            
            return decode(new String(cipher), seed);
        }
        
        /**
         * Flips bits in place and returns the same array, so the input array is changed. Applying
         * it twice with the same key restores the bytes, which is what lets decode reverse encode.
         */
        private static byte[] xor(byte[] algo, byte key)
        {
            for(int i = 0; i < algo.length; i++){
                algo[i] = (byte)(algo[i] ^ key);
            }
 
            return algo;
         }
        
        private static Random random = new Random();
        
        private static byte randomSeed()
        {
            // The seed is picked uniformly from SEED_CHARS.
            int r = random.nextInt(SEED_CHARS.length);
            
            return SEED_CHARS[r];
        }
        
        private final static byte[] SEED_CHARS = {
            (byte)'A',(byte)'B',(byte)'C',(byte)'D',(byte)'E',(byte)'F',(byte)'G',(byte)'H',(byte)'I',(byte)'J',(byte)'K',(byte)'L',(byte)'M',(byte)'N',(byte)'O',(byte)'P',(byte)'Q',(byte)'R',(byte)'S',(byte)'T',(byte)'U',(byte)'V',(byte)'W',(byte)'X',(byte)'Y',(byte)'Z', 
            (byte)'a',(byte)'b',(byte)'c',(byte)'d',(byte)'e',(byte)'f',(byte)'g',(byte)'h',(byte)'i',(byte)'j',(byte)'k',(byte)'l',(byte)'m',(byte)'n',(byte)'o',(byte)'p',(byte)'q',(byte)'r',(byte)'s',(byte)'t',(byte)'u',(byte)'v',(byte)'w',(byte)'x',(byte)'y',(byte)'z', 
            (byte)'0',(byte)'1',(byte)'2',(byte)'3',(byte)'4',(byte)'5',(byte)'6',(byte)'7',(byte)'8',(byte)'9',
        };
    }
}
