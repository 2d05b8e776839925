%------------------------------------------------------------------------------
% An unsatisfiable clause set with equality: f(a) = b, p(f(a)), ~p(b).
%------------------------------------------------------------------------------
cnf(f_a_equals_b,axiom,
    f(a) = b ).

cnf(p_of_f_a,axiom,
    p(f(a)) ).

cnf(transfer,axiom,
    ( ~ p(X) | q(X) ) ).

cnf(not_q_b,negated_conjecture,
    ~ q(b) ).
