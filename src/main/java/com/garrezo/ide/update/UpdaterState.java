/*
 * Defines the updater's lifecycle states and the rule for which state may follow which. Each state
 * has an integer code, and fromCode maps a code back to its state through one shared lookup built
 * from the enum.
 */
package com.garrezo.ide.update;

import com.garrezo.util.CodeEnum;
import com.garrezo.util.EnumLookup;
import com.garrezo.util.Log;

public enum UpdaterState implements CodeEnum<UpdaterState>
{
  STARTING(0),

  IDLE(6),

  CHECKING_FOR_UPDATES(10),

  UPDATING(12),

  ENDING(20),
  
  FATAL_ERROR(30)
  ; 

  public boolean isUpdating()
  {
    if(this == UPDATING) return true;
    
    return false;
  }//fn
  
  private static final EnumLookup<UpdaterState> stateLookup = new EnumLookup<>(UpdaterState.class);

  private final int code;

  private UpdaterState(int c)
  {
    code = c;
  }//fn

  @Override
  public Integer getCode()
  {
    return code;
  }//fn

  @Override
  public UpdaterState fromCode(Integer k)
  {
    return stateLookup.fromCode(k);
  }//fn

  /**
   * The checks run in order, so earlier ones win. FATAL_ERROR can be reached from anywhere, itself
   * included, and leads nowhere else. STARTING is never a destination, and ENDING can be reached
   * from every state except itself. Only then does the switch apply. STARTING and IDLE may go to
   * IDLE, CHECKING_FOR_UPDATES or UPDATING. For example, CHECKING_FOR_UPDATES to UPDATING is
   * allowed, but UPDATING to CHECKING_FOR_UPDATES is refused.
   */
  public boolean canTransitionTo(UpdaterState destStateCode)
  {
    //fatal error is always reachable
    if (destStateCode == FATAL_ERROR) return true;

    //else fatal error transitions nowhere
    if( this == FATAL_ERROR) return false;
    
    //no other state transitions to starting
    if(destStateCode == STARTING) return false;
    
    //every other state may transition to ending
    if(destStateCode== ENDING) return this != ENDING;
   
    
    switch (this) {
      case STARTING :
      case IDLE :
        return true;

      case CHECKING_FOR_UPDATES :
        if (destStateCode == UPDATING || destStateCode== IDLE) return true;
        return false;

      case UPDATING :
        if (destStateCode == IDLE) return true;
        return false;
        
      case ENDING :
        return false;

      case FATAL_ERROR :
        return false;

      default :
        Log.log("unexpected case:" + this + " -> " +  destStateCode);
        return false;
    }//switch
  }//fn
}//enum
