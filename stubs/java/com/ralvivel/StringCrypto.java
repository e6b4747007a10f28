// Stand-in for the hidden-string cipher (stubs/): the app's hidden strings stay hidden, so it
// encodes and decodes nothing and refuses every call.
package com.ralvivel;

public class StringCrypto {

    public String encrypt(String s, String key, String iv) {
        throw new UnsupportedOperationException("hidden strings are not decoded here");
    }

    public String decrypt(String s, String key, String iv) {
        throw new UnsupportedOperationException("hidden strings are not decoded here");
    }
}
