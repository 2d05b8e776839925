/*
 * Holds one possible outcome of an action: a condition under which it applies, the effect it
 * produces, its probability, a cost and a reward, plus an optional name. Fields are public and can
 * also be reached through getters and setters.
 */
package org.zennoza.serv;

//class to store stochastic effects


public class StochasticEffect {

    private String name = "";
	public String docu = "";
    public PreCondition condition;
    public Effect effect;
    public Float probability;
    public Integer cost;
    public Integer reward;


    /**
     * Sets probability and cost to zero but leaves effect and reward null.
     */
    public StochasticEffect() {
        condition = null;
        probability = new Float(0);
        cost = new Integer(0);
    }

    /**
     * Reward defaults to 0 when only a cost is given.
     */
    public StochasticEffect(PreCondition cond, Effect eff, Float prob, Integer cost) {
        this.condition = cond;
        this.effect = eff;
        this.probability = prob;
        this.cost = cost;
        this.reward = new Integer(0);
    }

    public StochasticEffect(PreCondition cond, Effect eff, Float prob, Integer cost, Integer reward) {
        this.condition = cond;
        this.effect = eff;
        this.probability = prob;
        this.cost = cost;
        this.reward = reward;
    }

    public PreCondition getCondition(){
        return this.condition;
    }

    public Effect getEffect() {
        return this.effect;
    }

    public Float getProbability() {
        return this.probability;
    }

    public Integer getCost() {
        return this.cost;
    }

    public Integer getReward() {
        return this.reward;
    }

    public void setCondition(PreCondition con) {
        this.condition = con;
    }

    public void setEffect(Effect eff) {
        this.effect = eff;
    }

    public void setName(String n) { this.name = n; }
    public String getName () { return this.name; }


  /**
   * Reward is not printed; for name "a", probability 0.5 and cost 2 the text ends "(0.5; 2)". Null
   * fields print as "null".
   */
  public String toString() {
    return name+": " + this.condition + " => " + this.effect +
        " (" + this.probability + "; " + this.cost + ")";
  }


}
