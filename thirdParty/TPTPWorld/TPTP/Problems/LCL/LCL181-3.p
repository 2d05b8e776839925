%------------------------------------------------------------------------------
% A small problem of this project in the place of the library problem that
% atp.E's main proves: from the axioms K and S of implication by condensed
% detachment, p implies p is a theorem.
%------------------------------------------------------------------------------
cnf(condensed_detachment,axiom,
    ( ~ is_a_theorem(implies(X,Y))
    | ~ is_a_theorem(X)
    | is_a_theorem(Y) ) ).

cnf(axiom_k,axiom,
    is_a_theorem(implies(X,implies(Y,X))) ).

cnf(axiom_s,axiom,
    is_a_theorem(implies(implies(X,implies(Y,Z)),implies(implies(X,Y),implies(X,Z)))) ).

cnf(prove_p_implies_p,negated_conjecture,
    ~ is_a_theorem(implies(p,p)) ).
