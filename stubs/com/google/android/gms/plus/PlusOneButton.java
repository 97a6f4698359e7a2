// Stand-in for Google+'s +1 button (a retired sign-in/social service, served by no registry): a
// plain button with the word "+1" that keeps the URL it was initialized with as its tag.
package com.google.android.gms.plus;

import android.content.Context;
import android.widget.Button;

public class PlusOneButton extends Button
{
    public PlusOneButton(Context context)
    {
        super(context);
        setText("+1");
    }

    public void setSize(int size)
    {
    }

    public void setAnnotation(int annotation)
    {
    }

    public void initialize(String url, int activityRequestCode)
    {
        setTag(url);
    }
}
