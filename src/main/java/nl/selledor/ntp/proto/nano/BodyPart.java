/*
 * Assigns int codes to body regions, from 0 for UNSPECIFIED through 14 for HEAD; interface fields
 * are implicitly public, static and final.
 */
package nl.selledor.ntp.proto.nano;

public interface BodyPart {
  final static int UNSPECIFIED = 0;
  final static int TORSO = 1;
  final static int LEFTUPPERARM = 2;
  final static int RIGHTUPPERARM = 3;
  final static int LEFTLOWERARM = 4;
  final static int RIGHTLOWERARM = 5;
  final static int LEFTHAND = 6;
  final static int RIGHTHAND = 7;
  final static int LEFTUPPERLEG = 8;
  final static int RIGHTUPPERLEG = 9;
  final static int LEFTLOWERLEG = 10;
  final static int RIGHTLOWERLEG = 11;
  final static int LEFTFOOT = 12;
  final static int RIGHTFOOT = 13;
  final static int HEAD = 14;
}
