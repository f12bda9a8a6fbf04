/*
 * Sends root java.util.logging output to a file: the root logger is set to FINER, its first
 * handler is removed if it is a console handler, and a FileHandler with plain-text formatting is
 * added.
 */
package com.melderel.util;

import java.io.File;
import java.io.IOException;
import java.util.logging.ConsoleHandler;
import java.util.logging.FileHandler;
import java.util.logging.Handler;
import java.util.logging.Level;
import java.util.logging.Logger;
import java.util.logging.SimpleFormatter;

public class LogFactory {

	private LogFactory() {
		// Hide
	}

	public static void create(File file) throws IOException {
		Logger logger = Logger.getLogger("");

		logger.setLevel(Level.FINER);

		Handler[] handlers = logger.getHandlers();

		// Expects the root logger to have at least one handler, since index 0 is read without a
		// length check.
		if(handlers[0] instanceof ConsoleHandler) {
			logger.removeHandler(handlers[0]);
		}

		FileHandler fileTxt = new FileHandler(file.toString());
		fileTxt.setFormatter(new SimpleFormatter());
		// The handler accepts every level, but the root logger's FINER setting drops FINEST
		// records before they reach it.
		fileTxt.setLevel(Level.ALL);
		logger.addHandler(fileTxt);
	}

}
