/*
 * A HashMap whose putS skips null values and returns the map for chaining, and whose getS falls
 * back to the null key's value.
 */
package com.nordanix.android;

import java.util.HashMap;

public class HashMap2<K,V> extends HashMap<K,V>
{
    
    public HashMap2<K,V> putS( K key, V value )
    {
        if ( value != null )
            put( key, value );

        return this;
    }
    
    public V getS( K key )
    {
        V result = get( key );
        
        if ( result == null )
        {
            result = get( null );
        }
        
        return result;
        
    }
}
