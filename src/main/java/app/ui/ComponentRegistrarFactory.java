/*
 * Adapts four component builders to the single ComponentFactory interface: each shared constant
 * fixes an integer kind, and create switches on that kind to pass the container to the matching
 * static builder on the transport, heart-beat, installations or user-agent class.
 */
package app.ui;

import com.google.firebase.components.ComponentContainer;
import com.google.firebase.components.ComponentFactory;
import com.google.firebase.datatransport.TransportRegistrar;
import com.google.firebase.heartbeatinfo.DefaultHeartBeatInfo;
import com.google.firebase.installations.FirebaseInstallationsRegistrar;
import com.google.firebase.platforminfo.DefaultUserAgentPublisher;

public final class ComponentRegistrarFactory implements ComponentFactory {
  public static final ComponentRegistrarFactory TRANSPORT = new ComponentRegistrarFactory(0);
  public static final ComponentRegistrarFactory HEART_BEAT = new ComponentRegistrarFactory(1);
  public static final ComponentRegistrarFactory INSTALLATIONS = new ComponentRegistrarFactory(2);
  public static final ComponentRegistrarFactory USER_AGENT = new ComponentRegistrarFactory(3);
  /**
   * Set once at construction; values 0 to 2 pick a specific builder, and any other value, negative
   * ones included, falls through to the user-agent builder.
   */
  public final int kind;

  public ComponentRegistrarFactory(int kind) {
    this.kind = kind;
  }

  @Override
  public final Object create(ComponentContainer container) {
    switch (kind) {
      case 0: return TransportRegistrar.n8EMnIx1XgLMHkCCf0J0gZmuiqzABz7ZgUrMHIhj6W9mDb5cABbETuH6y6hO(container);
      case 1: return DefaultHeartBeatInfo.UrcQjzmIu3BQRDtTqjE4WClytn8HWLW98LJlOxEbLspku7rCR594nVWou2kr(container);
      case 2: return FirebaseInstallationsRegistrar.n8EMnIx1XgLMHkCCf0J0gZmuiqzABz7ZgUrMHIhj6W9mDb5cABbETuH6y6hO(container);
      default: return DefaultUserAgentPublisher.n8EMnIx1XgLMHkCCf0J0gZmuiqzABz7ZgUrMHIhj6W9mDb5cABbETuH6y6hO(container);
    }
  }
}
