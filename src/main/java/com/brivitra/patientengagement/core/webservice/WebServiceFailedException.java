/*
 * Carries a failure kind plus an optional cause and description, and builds its message from them.
 */
package com.brivitra.patientengagement.core.webservice;

public class WebServiceFailedException extends Throwable {
    private final WebServiceExceptionType _type;
    private final Throwable _sourceException;
    private final String _customDescription;

    public WebServiceFailedException(WebServiceExceptionType type) {
        // The shorter constructors pass null for whatever they omit, so getSourceException and
        // getCustomDescription may return null.
        this(type, null, null);
    }

    public WebServiceFailedException(WebServiceExceptionType type, String customDescription) {
        this(type, null, customDescription);
    }

    public WebServiceFailedException(WebServiceExceptionType type, Throwable e) {
        this(type, e, null);
    }

    public WebServiceFailedException(WebServiceExceptionType type, Throwable sourceException, String customDescription) {
        this._type = type;
        this._sourceException = sourceException;
        _customDescription = customDescription;
    }

    @Override
    public String getMessage() {
        // The message is the type constant's name followed by ": " and the description when one
        // was given, so without a description only the name is returned.
        String message = this._type.name();
        if (_customDescription != null) {
            message += ": " + _customDescription;
        }
        return message;
    }

    public Throwable getSourceException() {
        return this._sourceException;
    }

    public WebServiceExceptionType getType() {
        return _type;
    }

    public String getCustomDescription() {
        return _customDescription;
    }
}
