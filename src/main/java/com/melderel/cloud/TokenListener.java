package com.melderel.cloud;

/**
 * This callback interface is used during user authorization for Dropbox.
 * 
 */
public interface TokenListener {
   public void tokenRetrieved (String token);
}

/*
 * End of file.
 */
