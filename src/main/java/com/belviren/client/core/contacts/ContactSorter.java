/*
 * Ranks contacts by how well the words of their names match a query, and feeds the results to a
 * SortedContactList as display items. Callers run initialize, then add for each candidate, which
 * scores the contact, tracks the single best one and keeps those inside the pruning band.
 * startSort then returns that best contact at once and starts a thread whose run method orders the
 * rest. The thread gathers contacts in chunks of falling score bands, sorts each chunk with the
 * supplied SortAlgorithm and appends one DisplayItem per contact detail, publishing partial lists
 * as it goes. The volatile flags let initialize and startSort stop a running thread by polling
 * every 20 ms.
 */
package com.belviren.client.core.contacts;

import com.belviren.client.core.logging.Logger;
import com.belviren.client.core.mru.MRU;
import com.belviren.client.core.util.SortAlgorithm;

import java.util.Vector;

public class ContactSorter implements Runnable {

  /**
   * Amount the score band drops in run each time a chunk still has fewer than
   * MINIMUM_CHUNK_SORT_SIZE contacts.
   */
  private static final float PRUNING_CHUNK_INCREMENT = 1.0f;
  /**
   * Per-word rewards used in computeScore. A full match beats a prefix match, and a match in the
   * same first-or-later position earns 2 more than one that is not.
   */
  private static final int SEARCH_SCORE_FULL_MATCH_CORRECT_POS = 20;
  private static final int SEARCH_SCORE_FULL_MATCH_WRONG_POS = 18;
  private static final int SEARCH_SCORE_PARTIAL_MATCH_CORRECT_POS = 10;
  private static final int SEARCH_SCORE_PARTIAL_MATCH_WRONG_POS = 8;
  /**
   * Each contact word left unmatched and each query word left unused subtracts 1.
   */
  private static final int SEARCH_SCORE_EXTRA_WORD_COST = -1;
  private static final int SEARCH_SCORE_MISSING_WORD_COST = -1;
  /**
   * Chunks in run hold at least 10 contacts when that many remain. After the first six display
   * items, the list is published only on every 20th item.
   */
  private static final int MINIMUM_CHUNK_SORT_SIZE = 10;
  private static final int MAXIMUM_CHUNK_WITH_NO_UPDATE = 20;

  private static Logger log = Logger.getLogger(ContactSorter.class);

  /**
   * Candidates kept by add. Only the first m_numContacts slots are live, and run compacts and
   * reorders them in place.
   */
  private BelvirenContact[] m_contacts;
  private int m_numContacts;
  private float m_bestScore;
  private float m_bestMRUScore;
  private BelvirenContact m_bestContact;
  /**
   * Width of the band below m_bestScore inside which add keeps contacts; run drops contacts that
   * fall below it once the best score is final.
   */
  private float m_pruningThreshold;
  /**
   * Display items built by the sort thread; the same Vector is passed to updateList on every
   * publish.
   */
  private Vector m_backgroundDisplayItems;
  private String[] m_matchString;
  private int[] m_phoneTypes;
  private int[] m_emailTypes;

  private MRU m_mru = null;
  private String m_applicationName;

  /**
   * Running is set by startSort before the thread starts and cleared by the thread when it ends.
   * Callers clear shouldRun to ask the thread to stop at its next check.
   */
  private volatile boolean m_sortThreadRunning = false;
  private volatile boolean m_sortThreadShouldRun = false;

  private SortedContactList m_sortedContacts;
  private SortAlgorithm m_sortAlgorithm;

  public ContactSorter() {
    m_contacts = null;
    m_numContacts = 0;
    m_bestScore = 0;
    m_bestMRUScore = -1;
    m_bestContact = null;
    m_pruningThreshold = 0;
    m_matchString = null;
    m_phoneTypes = null;
    m_emailTypes = null;
  }

  /**
   * initialize must run before add, because add checks capacity against m_contacts, which this
   * constructor leaves null.
   */
  public ContactSorter(SortedContactList list, SortAlgorithm sortAlg) {
    m_sortedContacts = list;
    m_sortAlgorithm = sortAlg;
  }

  public boolean isSorting() {
    return m_sortThreadRunning;
  }

  /**
   * Waits, polling every 20 ms, for any earlier sort thread to finish. It then marks the new
   * thread running before starting it, so isSorting is true at once. The best contact is left out
   * of the background list; it is returned here with its details sorted, and is null if no contact
   * had details.
   */
  public BelvirenContact startSort() {
    m_sortThreadShouldRun = false;
    while (m_sortThreadRunning) {
      m_sortThreadShouldRun = false;

      try {
        Thread.sleep(20);
      } catch (Exception e) {
        throw new RuntimeException("Trouble sleeping");
      }
    }
    m_sortThreadShouldRun = true;
    m_sortThreadRunning = true;

    Thread th = new Thread(this, "ContactSorter");
    th.start();
    if (m_bestContact != null) {
      m_bestContact.sortDetails();
    }
    return m_bestContact;
  }

  /**
   * When no contacts remain, it publishes the empty list at once.
   */
  public void run() {
    log.info("ContactSorter thread starting ");

    if (m_backgroundDisplayItems == null) {
      m_backgroundDisplayItems = new Vector(m_numContacts);
    }
    else {
      m_backgroundDisplayItems.removeAllElements();
    }

    if (m_numContacts > 0) {

      // make sure we start with a list of top contacts pruned by score
      for (int i = 0, skip = 0; i < m_numContacts; i++) {
        m_contacts[i] = m_contacts[i + skip];
        BelvirenContact c = m_contacts[i];

        // unoptimized removal
        if (c == m_bestContact || c.getScore(true) < m_bestScore - m_pruningThreshold) {
          skip++;
          i--;
          m_numContacts--;
        }
      }
      log.info("num_contact after pruning " + m_numContacts);

      // The first band takes scores above bestScore - 1. Each further pass lowers the band by 1.0
      // until the chunk has 10 members or holds every remaining contact. For example, with
      // bestScore 30 the first pass takes scores above 29 and the next pass scores above 28.
      float currentPruningScore = m_bestScore - 1;
      int currentSortStart = 0;

      // main loop;
      while (m_sortThreadShouldRun) {
        int currentSortEnd = currentSortStart;

        // find more contacts to add to this chunk
        while (currentSortEnd < currentSortStart + MINIMUM_CHUNK_SORT_SIZE && m_sortThreadShouldRun) {
          for (int i = currentSortEnd; i < m_numContacts; i++) {
            BelvirenContact c = m_contacts[i];
            if (c.getScore(true) > currentPruningScore) {
              // Swaps a qualifying contact to the end of the current chunk, so chunks stay
              // contiguous and later passes scan only unclaimed slots.
              m_contacts[i] = m_contacts[currentSortEnd];
              m_contacts[currentSortEnd] = c;
              currentSortEnd++;
            }
          }
          if (currentSortEnd == m_numContacts) {
            break;
          }
          else {
            currentPruningScore -= PRUNING_CHUNK_INCREMENT;
          }
        }
        if (!m_sortThreadShouldRun) {
          break;
        }

        // sort this chunk
        if (currentSortEnd > currentSortStart) {
          log.info("sorting " + currentSortStart + " to " + currentSortEnd + " score " + currentPruningScore
              + " numContacts " + m_numContacts);

          // Sorts only this chunk. Earlier chunks hold contacts from higher bands, so the
          // published list stays in score order.
          m_sortAlgorithm.sort(m_contacts, currentSortStart, currentSortEnd - 1);
        }

        // add this chunk to the list
        log.info("done sorting");
        int updateCount = 0;
        for (int i = currentSortStart; i < currentSortEnd && m_sortThreadShouldRun; i++) {
          BelvirenContact c = m_contacts[i];
          addContactDetails(c);
          c.sortDetails();
          int numDetails = c.getNumDetails();
          for (int j = 0; j < numDetails; j++) {
            m_backgroundDisplayItems.addElement(new DisplayItem(c, j));

            updateCount++;
            // Publishes on each of the first six items so the top of the list appears quickly,
            // then on every 20th item; the full chunk is published after the loop.
            if (updateCount < 7 || (updateCount % MAXIMUM_CHUNK_WITH_NO_UPDATE) == 0) {
              m_sortedContacts.updateList(m_backgroundDisplayItems);
            }
          }
        }

        log.info("done adding.  NumDisplay now " + m_backgroundDisplayItems.size());
        currentSortStart = currentSortEnd;
        m_sortedContacts.updateList(m_backgroundDisplayItems);
        // Stops once every contact has been placed; otherwise the next chunk starts where this one
        // ended.
        if (currentSortEnd == m_numContacts) {
          break;
        }
      }

      log.info("ContactSorter done");
      m_sortThreadRunning = false;
    }
    else {
      log.info("no contacts, so not running ");
      m_sortThreadRunning = false;
      m_sortedContacts.updateList(m_backgroundDisplayItems);
    }
  }

  /**
   * Stops any running sort, clears the published list and releases the old contacts. The array is
   * reused and reallocated only when it is too small. All scoring state is reset, so each query
   * needs initialize, then add, then startSort.
   */
  public void initialize(int numContacts, String[] matchString, int[] phoneTypes, int[] emailTypes, float pruningThreshold,
      MRU mru, String applicationName) {
    m_mru = mru;
    m_applicationName = applicationName;
    log.info("phone types " + phoneTypes + " emailTypes " + emailTypes);

    m_sortThreadShouldRun = false;
    
    while (m_sortThreadRunning) {
      m_sortThreadShouldRun = false;

      try {
        Thread.sleep(20);
      } catch (Exception e) {
        throw new RuntimeException("Trouble sleeping");
      }
    }
    
    m_sortedContacts.updateList(new Vector());
    if (m_backgroundDisplayItems != null) {
        m_backgroundDisplayItems.removeAllElements();
    }
    
    if (m_contacts != null) {
        for (int i=0; i < m_contacts.length; ++i) {
            // release old contacts so they can be garbage collected
            m_contacts[i] = null;
        }
    }
    
    if (m_contacts == null || m_contacts.length < numContacts) {
      m_contacts = new BelvirenContact[numContacts];
    }
    m_numContacts = 0;
    m_bestScore = 0;
    m_bestMRUScore = -1;
    m_bestContact = null;
    m_pruningThreshold = pruningThreshold;
    m_matchString = matchString;
    m_phoneTypes = phoneTypes;
    m_emailTypes = emailTypes;
  }
  
  /**
   * Scores the contact against the query words. A contact scoring at least the current best gets
   * its details and MRU scores. If it has details, it becomes the best when it raises the best
   * score or, on a tied score, has a higher best MRU score.
   */
  public void add(BelvirenContact contact) {
    float score = computeScore(contact);
    if (score >= m_bestScore) {
      addContactDetails(contact);
      int numDetails = contact.getNumDetails();
      if (numDetails > 0) {
        contact.computeMRUScore(m_mru, m_applicationName);
        float mruScore = contact.getBestMRUScore();
        if (mruScore > m_bestMRUScore || score > m_bestScore) {
          m_bestScore = score;
          m_bestMRUScore = mruScore;
          m_bestContact = contact;
        }
      }
    }
    
    // Keeps the contact when it is inside the pruning band of the best score seen so far and
    // stores its score on it. Once the array is full, further contacts are not kept.
    if (score > m_bestScore - m_pruningThreshold) {
      contact.setScore(score);
      contact.computeMRUScore(m_mru, m_applicationName);
      
      if (m_numContacts < m_contacts.length) {
        m_contacts[m_numContacts++] = contact;
      }
    }
  }

  /**
   * Works in two passes: the first counts runs of non-delimiter characters to size the array, and
   * the second copies each run. Consecutive delimiters give no empty tokens, so "smith, john"
   * becomes ["smith", "john"].
   */
  private String[] split(String str, String delimiters) {
    int count = 0;
    int len = str.length();
    boolean lastWasDelimiter = true;
    int i;
    
    for (i = 0; i < len; i++) {
      if (delimiters.indexOf(str.charAt(i)) >= 0) {
        lastWasDelimiter = true;
      }
      else {
        if (lastWasDelimiter) {
          count++;
        }
        lastWasDelimiter = false;
      }
    }
    
    String[] arr = new String[count];
    
    int index = 0;
    int lastStart = -1;
    for (i = 0; i <= len; i++) {
      if (i == len || delimiters.indexOf(str.charAt(i)) >= 0) {
        if (lastStart >= 0) {
          arr[index++] = str.substring(lastStart, i);
        }
        lastStart = -1;
      }
      else if (lastStart < 0) {
        lastStart = i;
      }
    }
    
    return arr;
  }
  
  /**
   * Matches greedily: each word of the contact name takes the best-scoring query word not yet
   * used. For the query [john, sm], "John Smith" scores 20 + 10 = 30. "Smith, John" scores only 8
   * + 18 = 26, because both of its matches are in the wrong position.
   */
  private float computeScore(BelvirenContact contact) {
    float score = 0;
    int i, j;
    int matchStringLen = m_matchString.length;
    boolean[] wasWordUsed = new boolean[matchStringLen];
    for (i = 0; i < matchStringLen; i++) {
      wasWordUsed[i] = false;
    }
    
    String[] contactWords = split(contact.getName().toLowerCase(), ", &/+.");

    for (j = 0; j < contactWords.length; j++) {
      int matchScore;
      int bestMatchScore = 0;
      int bestMatchIndex = -1;
      String contactWord = contactWords[j];
      if (contactWord.length() == 0) {
        continue; 
      }
      
      for (i = 0; i < matchStringLen; i++) {
        if (wasWordUsed[i]) {
          continue;
        }
        
        boolean isMatchingPosition = false;
        // A position counts as matching when both words are first or neither is; later words are
        // not compared by index.
        if ((i == 0 && j == 0) || (i != 0 && j != 0)) {
          isMatchingPosition = true;
        }
        
        matchScore = 0;
        String matchWord = m_matchString[i];
        if (matchWord.length() == 0) {
          continue; 
        }

        // Full matches ignore case, but the prefix test is case-sensitive against the lowercased
        // name, so a query word must be lowercase to match as a prefix.
        if (contactWord.equalsIgnoreCase(matchWord)) {
          if (isMatchingPosition) {
            matchScore = SEARCH_SCORE_FULL_MATCH_CORRECT_POS;
          }
          else {
            matchScore = SEARCH_SCORE_FULL_MATCH_WRONG_POS;
          }
        }
        else if (contactWord.startsWith(matchWord)) {
          if (isMatchingPosition) {
            matchScore = SEARCH_SCORE_PARTIAL_MATCH_CORRECT_POS;
          }
          else {
            matchScore = SEARCH_SCORE_PARTIAL_MATCH_WRONG_POS;
          }
        }
        
        if (matchScore > bestMatchScore) {
          bestMatchScore = matchScore;
          bestMatchIndex = i;
        }
      }

      // Marks the chosen query word as used so no later contact word can claim it; a contact word
      // with no match costs 1.
      if (bestMatchIndex >= 0) {
        score += bestMatchScore;
        wasWordUsed[bestMatchIndex] = true;
      }
      else {
        score += SEARCH_SCORE_EXTRA_WORD_COST;
      }
    }
    
    // Each query word that was never matched costs 1.
    for (i = 0; i < matchStringLen; i++) {
      if (wasWordUsed[i] == false) {
        score += SEARCH_SCORE_MISSING_WORD_COST;
      }
    }
    
    return score;
  }

  public BelvirenContact getContact(int index) {
    return m_contacts[index];
  }
  
  /**
   * Adds the details of every requested phone and email type; a null type array adds none of that
   * kind. MRU scores for the details are then computed, which needs m_mru and m_applicationName as
   * set by initialize.
   */
  private void addContactDetails(BelvirenContact contact) {
    // add phone and email details of the requested types
    if (m_phoneTypes != null) {
        for (int i = 0; i < m_phoneTypes.length; i++) {
            contact.addPhoneNumberDetails(m_phoneTypes[i]);
        }
    }

    if (m_emailTypes != null) {
        for (int i = 0; i < m_emailTypes.length; i++) {
            contact.addEmailDetails(m_emailTypes[i]);
        }
    }

    contact.computeMRUScoresForDetails(m_mru, m_applicationName);
  }
}
