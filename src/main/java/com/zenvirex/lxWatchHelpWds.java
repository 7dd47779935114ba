package com.zenvirex;

import android.content.Context;
import android.util.AttributeSet;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

/**
 * Stopwatch help window: the stopwatch page of lxHelpWds on its own, without the other two tabs.
 */
public class lxWatchHelpWds extends lxHelpWds {

    public lxWatchHelpWds(@NonNull Context context) {
        super(context);
    }

    public lxWatchHelpWds(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    public lxWatchHelpWds(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    public void show(Callback c) {
        super.show(c);
        batteryTextView.setVisibility(GONE);
        abcTextView.setVisibility(GONE);
    }
}
