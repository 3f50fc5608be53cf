/*
 * Holds one token string per TokenType in a lazily created, process-wide instance, so code that
 * sets a token and code that reads it share the same map.
 */
package com.brivitra.patientengagement.core.webservice;

import com.brivitra.patientengagement.core.webservice.annotation.TokenType;

import java.util.HashMap;
import java.util.Map;

public class TokenProvider {

    /**
     * Setting a type again replaces its token; reading a type never set returns null.
     */
    private final Map<TokenType, String> _tokens = new HashMap<>();

    private static TokenProvider _instance;

    public static TokenProvider getInstance(){
        if (_instance == null) {
            _instance = new TokenProvider();
        }
        return _instance;
    }

    private TokenProvider(){

    }

    public void setToken(TokenType type, String token){
        _tokens.put(type, token);
    }

    public String getToken(TokenType type){
        return _tokens.get(type);
    }
}
