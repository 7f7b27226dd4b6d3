/*
 * One type joining the application, Bling and push API interfaces with Bean.
 */
package com.ss.android.bling.api;

import lorriren.model.api.internal.ApplicationApi;

import solid.infrastructure.Bean;

public interface Api extends ApplicationApi, BlingApi, PushApi, Bean {
}
