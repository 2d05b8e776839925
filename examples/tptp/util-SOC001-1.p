%------------------------------------------------------------------------------
% File     : util-SOC001-1 : input of the util commands (TSTPCreator)
% Domain   : Syllogism
% Problem  : Socrates is mortal, clause form
% English  : Every human is mortal and Socrates is a human; the negated
%            conjecture says Socrates is not mortal.
% Status   : Unsatisfiable
%------------------------------------------------------------------------------
cnf(humans_are_mortal,axiom,
    ( ~ human(X)
    | mortal(X) ) ).

cnf(socrates_is_human,axiom,
    human(socrates) ).

cnf(socrates_is_not_mortal,negated_conjecture,
    ~ mortal(socrates) ).
%------------------------------------------------------------------------------
