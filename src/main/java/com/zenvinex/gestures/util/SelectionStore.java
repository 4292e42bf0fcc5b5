package com.zenvinex.gestures.util;

import java.util.HashSet;

/**
 * The package names chosen in a multiple-choice app list, such as the apps where the bars are
 * off.
 */
public class SelectionStore extends HashSet<String> {
}
