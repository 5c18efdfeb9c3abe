package com.mojang.authlib.properties;

import com.google.common.collect.ForwardingMultimap;
import com.google.common.collect.LinkedHashMultimap;
import com.google.common.collect.Multimap;

/** Stand-in for authlib's property map: a multimap of properties by name. */
public class PropertyMap extends ForwardingMultimap<String, Property> {
    private final Multimap<String, Property> properties;

    public PropertyMap() { this(LinkedHashMultimap.create()); }
    public PropertyMap(Multimap<String, Property> properties) { this.properties = properties; }

    @Override protected Multimap<String, Property> delegate() { return properties; }
}
