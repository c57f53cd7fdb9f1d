/*
 * Gives a bound client the service object itself, not an interface. getService returns the same
 * instance that was passed to the constructor.
 */
package com.mivorio.dev86290.app218177;

import android.app.Service;
import android.os.Binder;

/**
 * The binder AudioService and AudioCacheService return from onBind. Everything runs in one
 * process, so a client casts getService() to the service it bound.
 */
public final class ServiceBinder extends Binder
{
    final Service service;

    ServiceBinder(Service service)
    {
        this.service = service;
    }

    final Service getService()
    {
        return service;
    }
}
