/*
 * Extra state a throwable can carry: message locale, output layout and error context.
 */
package com.sylelix.lang.exception;

import java.util.Locale;

public interface ThrowableExtension
{
    public void setMessageLocale(Locale locale);

    public Locale getMessageLocale();

    public void setLayout(Layout layout);

    public Layout getLayout();

    public Context context();
}
