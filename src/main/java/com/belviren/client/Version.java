package com.belviren.client;

/**
 * Joined with dots, these form the fallback version, e.g. "2.0.2.88482".
 */
public class Version
{
  /** Major version string */
  public final static String c_Major = "2";

  /** Minor version string */
  public final static String c_Minor = "0";

  /** Patch version string */
  public final static String c_Patch = "2";

  /** Subversion Revision id */
  public final static String c_SVN = "88482";

}
