package com.android.jsbcmasterapp.model;

import java.io.Serializable;

/**
 * Root of the models handed to the lists and the request listeners.
 */
public class BaseBean implements Serializable {
}
