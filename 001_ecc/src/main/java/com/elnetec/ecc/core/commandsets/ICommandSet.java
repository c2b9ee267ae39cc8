package com.elnetec.ecc.core.commandsets;

/**
 * The command set interface.
 * All command sets will implement this interface.
 *
 */

public interface ICommandSet
   {
		/**
		 * CommandSetBase returns the name passed to its constructor.
		 */
		public String getCommandSetName();
   }
