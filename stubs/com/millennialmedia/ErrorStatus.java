// Stand-in for the Millennial Media ad SDK (see MMSDK): why an ad failed, as its text.
package com.millennialmedia;

public class ErrorStatus
{
    private final String description;

    ErrorStatus(String description)
    {
        this.description = description;
    }

    @Override
    public String toString()
    {
        return description;
    }
}
