package com.ixletra.virtualblackboard.customclass;

import android.graphics.Path;

/** A stroke on the blackboard. */
public class CustomPath extends Path {
}
