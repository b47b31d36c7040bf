package com.ralnoro.rtdm.implementation;

import java.util.HashMap;
import java.util.Map;

/**
 * Skips a command whose sequence number equals the last executed one of its key; the first command
 * of each key is always executed.
 */
public abstract class CacheCommandReceiver<TCommand extends CacheCommand> {
   private final Map<Object, Long> _sequenceNumbers = new HashMap<>();

   protected CacheCommandReceiver() {
      super();
   }

   public void executeCommand(final TCommand command) {
      final long commandSequenceNumber = command.getSequenceNumber();
      final Long sequenceNumber = _sequenceNumbers.get(command.getKey());

      if (sequenceNumber == null || sequenceNumber != commandSequenceNumber) {
         _executeCommand(command);
         _sequenceNumbers.put(command.getKey(), commandSequenceNumber);
      }
   }

   public long getSequenceNumber(final Object key) {
      return _sequenceNumbers.getOrDefault(key, -1L);
   }

   protected abstract void _executeCommand(final TCommand command);
}
