package com.ralnoro.rtdm.implementation;

/**
 * Skips a command whose sequence number equals the last executed one; the first command is always
 * executed.
 */
public abstract class CacheCommandReceiver<TCommand extends CacheCommand> {
   private boolean _sequenceNumberValid = false;

   private long _sequenceNumber = -1;

   protected CacheCommandReceiver() {
      super();
   }

   public void executeCommand(final TCommand command) {
      final long commandSequenceNumber = command.getSequenceNumber();

      if (!_sequenceNumberValid) {
         _executeCommand(command);
         _sequenceNumber = commandSequenceNumber;
         _sequenceNumberValid = true;
      } else if (_sequenceNumber != commandSequenceNumber) {
         _executeCommand(command);
         _sequenceNumber = commandSequenceNumber;
      }
   }

   public long getSequenceNumber() {
      return _sequenceNumber;
   }

   protected abstract void _executeCommand(final TCommand command);
}
