/*
 * Marker annotation declared with no members, target or retention.
 */
package com.mc.videokit.framework.tools.resource.annotations;

public @interface MCResourceType {
}
