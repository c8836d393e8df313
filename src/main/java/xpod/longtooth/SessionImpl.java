/*
 * Per-channel attribute map backed by a HashMap: setting an existing key replaces its value, and
 * getting or removing an absent key returns null.
 */
package xpod.longtooth;

import java.util.HashMap;

final class SessionImpl implements Session {
   private HashMap<String, Object> attributes = new HashMap();

   @Override
   public final void setAttribute(String key, Object value) {
      this.attributes.put(key, value);
   }

   @Override
   public final Object getAttribute(String key) {
      return this.attributes.get(key);
   }

   @Override
   public final Object removeAttribute(String key) {
      return this.attributes.remove(key);
   }

   @Override
   public final void clear() {
      this.attributes.clear();
   }
}
