package app.stack;

import android.app.Activity;

import java.util.Stack;

/**
 * A single process-wide stack of activities, shared through the static instance.
 */
public class ActivityStack {
    public static ActivityStack instance = new ActivityStack();
    public Stack<Activity> activities = new Stack<>();
}
